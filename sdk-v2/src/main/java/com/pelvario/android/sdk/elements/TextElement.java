/*
 * Adds a text to an element of type "text": a plain text and, optionally, translations keyed by
 * language. t_params packs them as "text" and "language_texts".
 */
package com.pelvario.android.sdk.elements;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element that shows a text, either plain or in given languages.
 */
public class TextElement extends Element {

	protected static final String TYPE = "text";

	protected String text;
	/**
	 * A LinkedHashMap keeps the languages in insertion order. Setting the same language again
	 * replaces its text.
	 */
	protected Map<String, String> language_texts = new LinkedHashMap<String, String>();

	public TextElement(String id) {
		super(id, TYPE);
	}

	public void set_text(String text) {
		this.text = text;
	}

	public void set_language_text(String lang, String text) {
		this.language_texts.put(lang, text);
	}

	@Override
	protected JSONObject t_params() throws JSONException {
		JSONObject t_params = new JSONObject();
		t_params.put("text", text);
		if (!language_texts.isEmpty()) {
			t_params.put("language_texts", new JSONObject(language_texts));
		}
		return t_params;
	}
}
