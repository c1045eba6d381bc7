/*
 * Turns JSON text received from ActionScript into DynamicField objects. The string overloads parse
 * text into org.json structures and hand each object to the JSONObject overload. That overload
 * reads name and type, plus the optional value, category, subcategory and nested fields. It
 * handles each nested entry by recursing through the string overload. JSON errors are logged
 * rather than thrown, so callers get null or a shorter list instead of an exception.
 */
package com.pelvario.adobe.ane;

import android.util.Log;

import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.dynamicfields.DynamicField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFieldParser {
	
	private static final String LOG_TAG = "Pelvario ANE Android";
	
	// Parses a dynamic field from a received JSONObject
	public static DynamicField parseDynamicField (JSONObject dynamic_field_json) {
		
		// Stays null when the object is empty or a required key is missing, so callers must accept
		// a null field.
		DynamicField result = null;
		
		try {
			if (dynamic_field_json.length() > 0) {

				// name and type are required: getString throws JSONException when either is
				// absent, which jumps to the catch and leaves result null.
				String name = dynamic_field_json.getString("name");
				String type = dynamic_field_json.getString("type");
				String value = null;
				if (dynamic_field_json.has("value"))
					value = dynamic_field_json.getString("value");
					
        		//Parse inner dynamic fields
        		List<DynamicField> df_fields = new ArrayList<DynamicField>();
        		if (dynamic_field_json.has("fields")) {
		            if (Conf.D) Log.d(LOG_TAG, "- Parsing SubDynamicFields -");
	        		JSONArray df_fields_json = dynamic_field_json.getJSONArray("fields");
	        		// Each nested element is turned back into text with toString and parsed again
	        		// by the string overload, so nesting of any depth is handled by recursion.
	        		for (int i=0; i < df_fields_json.length(); i++)
	        			df_fields.add(parseDynamicField(df_fields_json.get(i).toString()));
		            if (Conf.D) Log.d(LOG_TAG, "- Ended Parsing SubDynamicFields -");
	        		
        		}

        		String category = null;
        		if (dynamic_field_json.has("category"))
					category = dynamic_field_json.getString("category");
        		String subcategory = null;
        		if (dynamic_field_json.has("subcategory"))
					subcategory = dynamic_field_json.getString("subcategory");
					
        		// All three present uses the six-argument form. A value without both category
        		// parts drops category and subcategory even if one was given. No value passes
        		// category and subcategory through, possibly as null.
        		if (category != null && subcategory != null && value != null) {
		            if (Conf.D) Log.d(LOG_TAG, "- Added DynamicField type1 -");
        			result = new DynamicField (name, type, value, df_fields, category, subcategory);
        		} else if (value != null) {
		            if (Conf.D) Log.d(LOG_TAG, "- Added DynamicField type2 -");
        			result = new DynamicField (name, type, value, df_fields);
        		} else {
		            if (Conf.D) Log.d(LOG_TAG, "- Added DynamicField type3 -");
        			result = new DynamicField (name, type, df_fields, category, subcategory);
        		}
			}
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSON Exception when parsing DynamicFields: " + je.getMessage());
		}

		return result;
	}

	public static DynamicField parseDynamicField (String json_string) {

		if (Conf.D) Log.d(LOG_TAG, "- parseDynamicField -");
		JSONObject extra_fields_json;
		try {
			extra_fields_json = new JSONObject(json_string);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSON Exception when converting the JSON String: " + je.getMessage());
			// Unparseable text becomes an empty object, which the JSONObject overload turns into a
			// null result.
			extra_fields_json = new JSONObject();
		}
		
		return parseDynamicField(extra_fields_json);
	}

	public static List<DynamicField> parseDynamicFields (String json_string) {

		if (Conf.D) Log.d(LOG_TAG, "- parseDynamicFields -");
		List<DynamicField> extra_fields = new ArrayList<DynamicField>();
		
		try {
			// A JSON failure stops the loop and the fields parsed before it stay in the list; an
			// empty object in the array adds a null entry.
			JSONArray extra_fields_json = new JSONArray(json_string);
			for (int i=0; i < extra_fields_json.length(); i++)
				extra_fields.add(parseDynamicField(extra_fields_json.getJSONObject(i)));
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSON Exception when converting the JSON String: " + je.getMessage());
		}
		
		return extra_fields;
	}
}
