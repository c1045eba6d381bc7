package com.pelvario.android.sdk;

/**
 * A player as an app sees it: uuid, nickname and age in months.
 */
public class Player {

	private String uuid;
	private String nickname;
	private int months;

	/**
	 * Until the setters run, uuid and nickname stay null and months stays 0.
	 */
	public Player() {
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}
}
