package com.pelvario.android.sdk.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element that is a shape of a number of sides.
 */
public class ShapeElement extends Element {

	protected static final String TYPE = "shape";

	protected Integer n_sides;

	public ShapeElement(String id) {
		super(id, TYPE);
	}

	public void set_n_sides(Integer n_sides) {
		this.n_sides = n_sides;
	}

	@Override
	protected JSONObject t_params() throws JSONException {
		// With n_sides unset, t_params is sent as an empty object.
		return new JSONObject().put("n_sides", n_sides);
	}
}
