package com.pelvario.android.sdk;

import java.util.List;

/**
 * The tutor (parent or teacher) of the current player, or the one logged in. tutor_id is -1 while
 * nobody is logged in.
 */
class FullTutor {

	int tutor_id = -1;
	/**
	 * Stays null until setTutor_uuid is called.
	 */
	String tutor_uuid = null;
	private String sex;
	private List<Player> children;

	int getTutor_id() {
		return tutor_id;
	}

	void setTutor_id(int tutor_id) {
		this.tutor_id = tutor_id;
	}

	String getTutor_uuid() {
		return tutor_uuid;
	}

	void setTutor_uuid(String tutor_uuid) {
		this.tutor_uuid = tutor_uuid;
	}

	void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Keeps the caller's list itself. This class has no getter for it.
	 */
	void setchildren(List<Player> children) {
		this.children = children;
	}
}
