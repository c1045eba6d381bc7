/*
 * Adds an integer to an element of type "number", sent in t_params as "value". Until set_value is
 * called, put receives null and org.json leaves the key out.
 */
package com.pelvario.android.sdk.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element that shows a number.
 */
public class NumberElement extends Element {

	protected static final String TYPE = "number";

	protected Integer value;

	public NumberElement(String id) {
		super(id, TYPE);
	}

	public void set_value(Integer value) {
		this.value = value;
	}

	@Override
	protected JSONObject t_params() throws JSONException {
		return new JSONObject().put("value", value);
	}
}
