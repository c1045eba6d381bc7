package com.pelvario.android.sdk;

import java.util.Locale;

/**
 * Tells that an element has to reach another one (its goal). Both ids are kept in lower case, as
 * the SDK keeps the element ids.
 */
public class Target {

	private String element_id;
	private String goal;

	public Target(String element_id, String goal) {
		// A null id or goal throws NullPointerException here. Locale.ENGLISH keeps the
		// lower-casing the same whatever the device locale.
		this.element_id = element_id.toLowerCase(Locale.ENGLISH);
		this.goal = goal.toLowerCase(Locale.ENGLISH);
	}

	public String getElement_id() {
		return element_id;
	}

	public String getGoal() {
		return goal;
	}
}
