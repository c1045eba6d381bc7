package com.pelvario.android.sdk.goals;

import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.utils.IdValidator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal of the game: what the player has to achieve. Its id, supergoal and instructions element
 * are validated and lowercased. Subclasses (MatchingGoal, NBackGoal, TappingGoal, SelectionGoal)
 * give its type t and put their own parameters into t_params.
 */
public class Goal {

	protected String id;
	protected String t;
	protected String supergoal;
	protected Boolean unique_solution;
	protected String instructions;
	protected Long appears;
	protected Long time_limit;
	protected Boolean auto_eval;
	protected String needed_action;

	public Goal(String id) {
		// Every constructor goes through this one, so the id is always validated and a null id
		// becomes "".
		this.id = this.validate_id(id);
	}

	public Goal(String id, String t) {
		this(id);
		this.t = t;
	}

	public Goal(String id, String t, Boolean unique_solution) {
		this(id, t);
		this.unique_solution = unique_solution;
	}

	public Goal(String id, String t, String supergoal, Boolean unique_solution) {
		this(id, t, unique_solution);
		// A null supergoal stays null, and so it stays out of the JSON. It is not turned into "".
		this.supergoal = supergoal == null ? null : this.validate_id(supergoal);
	}

	protected String validate_id(String id) {
		return new IdValidator(id).get_validated_string();
	}

	protected JSONArray array_to_jsonarray(List<String> list) {
		JSONArray array = new JSONArray();
		for (String item : list) {
			array.put(item);
		}
		return array;
	}

	public String get_id() {
		return id;
	}

	/** The id of the element that gives the instructions of this goal. */
	public String get_instructions() {
		return instructions;
	}

	public void set_instructions(String instructions) {
		// Unlike supergoal, a null here is validated into "", which is then sent as "".
		this.instructions = this.validate_id(instructions);
	}

	public void set_appears(Long appears) {
		this.appears = appears;
	}

	public void set_time_limit(Long time_limit) {
		this.time_limit = time_limit;
	}

	public void set_auto_eval(Boolean auto_eval) {
		this.auto_eval = auto_eval;
	}

	public void set_unique_solution(Boolean unique_solution) {
		this.unique_solution = unique_solution;
	}

	public void set_needed_action(String needed_action) {
		this.needed_action = needed_action;
	}

	/**
	 * Validates this goal against the ids of the declared elements.
	 * @return Valid, or InvalidId when the goal has no id
	 */
	public PelvarioResponse validate_goal(List<String> element_ids) {
		// Only the id is checked here. The element ids are used by the subclass overrides.
		return id.isEmpty() ? PelvarioResponse.InvalidId : PelvarioResponse.Valid;
	}

	public JSONObject to_json() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("t", t);
		// Unset fields are dropped by put, so they appear as missing keys, never as JSON nulls.
		json.put("supergoal", supergoal);
		json.put("unique_solution", unique_solution);
		json.put("instructions", instructions);
		json.put("appears", appears);
		json.put("time_limit", time_limit);
		json.put("auto_eval", auto_eval);
		json.put("needed_action", needed_action);
		return json;
	}
}
