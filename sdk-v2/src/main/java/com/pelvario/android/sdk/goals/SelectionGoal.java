/*
 * Adds the numbers of correct and incorrect choices to a goal of type "selection". They are packed
 * as t_params into the JSON that Goal.to_json builds. Validation is Goal's unchanged, which checks
 * only that the id is not empty.
 */
package com.pelvario.android.sdk.goals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal that is solved by choosing among elements, some of them correct.
 */
public class SelectionGoal extends Goal {

	protected static final String TYPE = "selection";

	protected Integer n_correct_choices;
	protected Integer n_incorrect_choices;

	public SelectionGoal(String id) {
		super(id, TYPE);
	}

	public void set_n_correct_choices(Integer n_correct_choices) {
		this.n_correct_choices = n_correct_choices;
	}

	public void set_n_incorrect_choices(Integer n_incorrect_choices) {
		this.n_incorrect_choices = n_incorrect_choices;
	}

	@Override
	public JSONObject to_json() throws JSONException {
		// An unset count is null and so is left out, but t_params is still added, possibly as an
		// empty object.
		JSONObject selection_goal_json = super.to_json();
		JSONObject t_params_json = new JSONObject();
		t_params_json.put("n_correct_choices", n_correct_choices);
		t_params_json.put("n_incorrect_choices", n_incorrect_choices);
		selection_goal_json.put("t_params", t_params_json);
		return selection_goal_json;
	}
}
