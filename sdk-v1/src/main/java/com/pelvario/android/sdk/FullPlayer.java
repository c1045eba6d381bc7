package com.pelvario.android.sdk;

/**
 * The current player as the API describes it. The SDK reads player_uuid, player_id and tutor_id
 * directly.
 */
class FullPlayer {

	String player_uuid;
	/**
	 * player_id and tutor_id stay 0 until their setters run.
	 */
	int player_id;
	int tutor_id;
	private String nickname;
	private int months;
	/**
	 * Set through setSex but never read in this class.
	 */
	private String sex;

	String getPlayer_uuid() {
		return player_uuid;
	}

	void setPlayer_uuid(String player_uuid) {
		this.player_uuid = player_uuid;
	}

	void setPlayer_id(int player_id) {
		this.player_id = player_id;
	}

	void setTutor_id(int tutor_id) {
		this.tutor_id = tutor_id;
	}

	String getNickname() {
		return nickname;
	}

	void setNickname(String nickname) {
		this.nickname = nickname;
	}

	int getMonths() {
		return months;
	}

	void setMonths(int months) {
		this.months = months;
	}

	void setSex(String sex) {
		this.sex = sex;
	}
}
