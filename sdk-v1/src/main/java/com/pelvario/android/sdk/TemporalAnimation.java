package com.pelvario.android.sdk;

import java.util.List;

/**
 * A live animation started by startAnimation and not yet ended: what endAnimation needs to record it.
 */
class TemporalAnimation {

	private String element_id;
	private List<Integer> st_pos;
	private String type;
	/**
	 * Taken when startAnimation is called, so endAnimation can work out the duration from this
	 * start time.
	 */
	private long happens_start;
	private int order;

	/**
	 * st_pos is stored as given, not copied, so later changes to the caller's list show through
	 * here.
	 */
	TemporalAnimation(String element_id, List<Integer> st_pos, String type, long happens_start, int order) {
		this.element_id = element_id;
		this.st_pos = st_pos;
		this.type = type;
		this.happens_start = happens_start;
		this.order = order;
	}

	String getElement_id() {
		return element_id;
	}

	List<Integer> getSt_pos() {
		return st_pos;
	}

	String getType() {
		return type;
	}

	long getHappens_start() {
		return happens_start;
	}

	int getOrder() {
		return order;
	}
}
