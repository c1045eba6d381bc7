package com.pelvario.android.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accumulates one v2 rawdata record of a game round or an ebook page: device size, version,
 * elapsed time, elements, goals (keyed by id), basic interactions and dynamic fields, and packs
 * them into the JSONObject sent as "data". resetData clears the round and keeps the device size
 * and the version.
 */
class Rawdata {

	private final String version;
	private int w, h;
	private Long elapsed_time = 0L;
	private JSONArray elements = new JSONArray();
	private JSONObject goals = new JSONObject();
	private JSONArray basic_interactions = new JSONArray();
	private JSONArray dynamic_fields = new JSONArray();

	// Ebook only
	private int ebookNumPage;
	private boolean ebookText, ebookReadMySelf;

	Rawdata(String version) {
		this.version = version;
	}

	int getW() {
		return w;
	}

	void setW(int w) {
		this.w = w;
	}

	int getH() {
		return h;
	}

	void setH(int h) {
		this.h = h;
	}

	void setElapsed_time(Long elapsed_time) {
		this.elapsed_time = elapsed_time;
	}

	void setEbookNumPage(int ebookNumPage) {
		this.ebookNumPage = ebookNumPage;
	}

	void setEbookText(boolean ebookText) {
		this.ebookText = ebookText;
	}

	void setEbookReadMySelf(boolean ebookReadMySelf) {
		this.ebookReadMySelf = ebookReadMySelf;
	}

	/**
	 * Appends; despite the name, every call adds one more element.
	 */
	void setElement(JSONObject element) {
		elements.put(element);
	}

	/**
	 * A repeated goal_id replaces the earlier goal.
	 */
	void setGoal(String goal_id, JSONObject goal) throws JSONException {
		goals.put(goal_id, goal);
	}

	void addBasic_interaction(JSONObject interaction) {
		basic_interactions.put(interaction);
	}

	void addDynamicField(JSONObject dynamic_field) {
		dynamic_fields.put(dynamic_field);
	}

	/** Warnings on a game round that lacks elements, goals or interactions; never null. */
	ArrayList<String> validate_game_rawdata() {
		// Starts from the element check, so "No elements declared." comes first in the list.
		ArrayList<String> warnings = validate_ebook_rawdata();
		if (goals.length() == 0) {
			warnings.add("No goals declared.");
		}
		if (basic_interactions.length() == 0) {
			warnings.add("No basic interactions recorded.");
		}
		return warnings;
	}

	/** Warnings on a page that lacks elements; the data is sent anyway. */
	ArrayList<String> validate_ebook_rawdata() {
		ArrayList<String> warnings = new ArrayList<String>();
		if (elements.length() == 0) {
			warnings.add("No elements declared.");
		}
		return warnings;
	}

	JSONObject packGame() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("device", new JSONObject().put("w", w).put("h", h));
		data.put("version", version);
		// A null elapsed_time given to setElapsed_time leaves this key out, as put with null
		// removes the mapping.
		data.put("elapsed_time", elapsed_time);
		data.put("elements", elements);
		data.put("goals", goals);
		data.put("basic_interactions", basic_interactions);
		data.put("DynamicFields", dynamic_fields);
		return data;
	}

	JSONObject packEbook() throws JSONException {
		// Same keys as a game round plus the three page fields, which packGame never writes.
		JSONObject data = packGame();
		data.put("numPage", ebookNumPage);
		data.put("text", ebookText);
		data.put("readMySelf", ebookReadMySelf);
		return data;
	}

	/**
	 * Fresh instances instead of clearing, so a JSONObject already returned by packGame, which
	 * holds these same arrays and goals, keeps its contents. Device size and version stay.
	 */
	void resetData() {
		elapsed_time = 0L;
		elements = new JSONArray();
		goals = new JSONObject();
		basic_interactions = new JSONArray();
		dynamic_fields = new JSONArray();
		ebookNumPage = 0;
		ebookText = false;
		ebookReadMySelf = false;
	}
}
