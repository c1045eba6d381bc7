package com.pelvario.android.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A developer-defined field attached to the rawdata or to an element, sound, animation, tap or drag.
 * Its type is one of RawdataVars.possibleDynamicFieldTypes; "dict" and "list" hold sub-fields
 * instead of a value.
 */
public class DynamicField {

	private String name;
	private String type;
	private String value;
	private List<DynamicField> fields = new ArrayList<DynamicField>();
	private String category;
	private String subcategory;

	/**
	 * Leaves fields as an empty list and category and subcategory null.
	 */
	public DynamicField(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public DynamicField(String name, String type, String value, List<DynamicField> fields, String category, String subcategory) {
		this(name, type, value);
		// A null fields argument keeps the empty default, so getFields never returns null. A
		// non-null list is kept itself, not copied.
		if (fields != null) {
			this.fields = fields;
		}
		this.category = category;
		this.subcategory = subcategory;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The live list: adding to it changes this field.
	 */
	public List<DynamicField> getFields() {
		return fields;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
}
