package com.pelvario.android.sdk.elements;

import com.pelvario.android.sdk.utils.IdValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element of the game screen, as the v2 rawdata declares it: its id (validated and lowercased),
 * an optional size and movement, and when it appeared. Subclasses add their own fields under t_params.
 */
public class Element {

	protected static final String TYPE = "element";

	protected String id;
	protected String t;
	protected Size size_info;
	protected String movement;
	protected Long appears;

	/** The width and height of an element, in pixels. */
	public static class Size {
		private final Integer width;
		private final Integer height;

		public Size(Integer width, Integer height) {
			this.width = width;
			this.height = height;
		}

		public Integer getWidth() {
			return width;
		}

		public Integer getHeight() {
			return height;
		}
	}

	public Element(String id) {
		this(id, TYPE);
	}

	protected Element(String id, String t) {
		// A null id becomes "". Otherwise the id is trimmed, '.', '$' and ' ' become '_', and it
		// is lowercased, so "Ball" is stored as "ball".
		this.id = new IdValidator(id).get_validated_string();
		this.t = t;
	}

	public String get_id() {
		return id;
	}

	public void set_size(Integer width, Integer height) {
		this.size_info = new Size(width, height);
	}

	/** Null until a size is set. */
	public Size get_size_info() {
		return size_info;
	}

	public void set_movement(String movement) {
		this.movement = movement;
	}

	public void set_appears(Long appears) {
		this.appears = appears;
	}

	/** An element needs an id, and a size that is not negative. */
	public Boolean validate_element() {
		// id is never null here, because IdValidator gives "". A null width or height throws
		// NullPointerException when it is unboxed for the comparison.
		return !id.isEmpty() && (size_info == null || (size_info.getWidth() >= 0 && size_info.getHeight() >= 0));
	}

	/** What the subclass adds under t_params; none for a plain element. */
	protected JSONObject t_params() throws JSONException {
		return null;
	}

	public JSONObject to_json() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("t", t);
		if (size_info != null) {
			// The size key is written only once set_size has been called.
			json.put("size", new JSONObject().put("w", size_info.getWidth()).put("h", size_info.getHeight()));
		}
		// JSONObject.put with a null value removes the key, so an unset movement or appears is
		// left out rather than sent as null.
		json.put("movement", movement);
		json.put("appears", appears);
		// A plain element returns null here, so it has no t_params key.
		json.put("t_params", t_params());
		return json;
	}
}
