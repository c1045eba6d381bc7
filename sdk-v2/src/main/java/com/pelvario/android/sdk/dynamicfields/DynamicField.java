/*
 * Holds one named, typed value for the rawdata, possibly with nested DynamicFields that form a
 * tree. Every constructor ends in the six-argument one. The category form leaves the value null,
 * and the four-argument form leaves category and subcategory null.
 */
package com.pelvario.android.sdk.dynamicfields;

import java.util.ArrayList;
import java.util.List;

/**
 * A developer-defined field of the v2 rawdata. Its type t is one of
 * RawdataVars.possibleDynamicFieldTypes; "dict" and "list" hold sub-fields instead of a value.
 */
public class DynamicField {

	private String name;
	private String t;
	private String value;
	private List<DynamicField> fields = new ArrayList<DynamicField>();
	private String category;
	private String subcategory;

	public DynamicField(String name, String t, String value, List<DynamicField> fields, String category, String subcategory) {
		this.name = name;
		this.t = t;
		this.value = value;
		// A null list keeps the empty list from the field initializer, so getFields never returns
		// null. A list that is given is stored as that same object.
		if (fields != null) {
			this.fields = fields;
		}
		this.category = category;
		this.subcategory = subcategory;
	}

	public DynamicField(String name, String t, String value, List<DynamicField> fields) {
		this(name, t, value, fields, null, null);
	}

	public DynamicField(String name, String t, List<DynamicField> fields, String category, String subcategory) {
		this(name, t, null, fields, category, subcategory);
	}

	public String getName() {
		return name;
	}

	public String getT() {
		return t;
	}

	public String getValue() {
		return value;
	}

	public List<DynamicField> getFields() {
		return fields;
	}
}
