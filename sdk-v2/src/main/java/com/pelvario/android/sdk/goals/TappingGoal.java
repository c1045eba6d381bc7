/*
 * Ties a goal of type "tapping" to the id of one element. That id is validated like the goal's own
 * id, checked in validate_goal against the declared element ids, and sent as
 * t_params.element_to_tap.
 */
package com.pelvario.android.sdk.goals;

import android.util.Log;

import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.constants.Conf;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal that is solved by tapping one element.
 */
public class TappingGoal extends Goal {

	protected static final String TYPE = "tapping";

	protected String element_to_tap;

	public TappingGoal(String id, String element_to_tap) {
		super(id, TYPE);
		this.element_to_tap = this.validate_id(element_to_tap);
	}

	@Override
	public PelvarioResponse validate_goal(List<String> elements_list) {
		// Starts from Goal's result, so an empty goal id gives InvalidId. An empty element id then
		// overrides that with NoRelatedElement, and an undeclared one with InvalidId. For example,
		// tapping "triangle" with "triangle" declared and a non-empty goal id gives Valid.
		PelvarioResponse code = super.validate_goal(elements_list);
		if (element_to_tap.isEmpty()) {
			code = PelvarioResponse.NoRelatedElement;
		} else if (!elements_list.contains(element_to_tap)) {
			if (Conf.D)
				Log.w("PelvarioSDK", "Element id '" + element_to_tap + "' to tap in TappingGoal '" + this.id
						+ "' not declared as an Element.");
			code = PelvarioResponse.InvalidId;
		}
		return code;
	}

	@Override
	public JSONObject to_json() throws JSONException {
		JSONObject tapping_goal_json = super.to_json();
		tapping_goal_json.put("t_params", new JSONObject().put("element_to_tap", element_to_tap));
		return tapping_goal_json;
	}
}
