package com.pelvario.android.sdk.goals;

import android.util.Log;

import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.constants.Conf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This goal is a psychometric cognitive measurement task based on the n-back memory task. 
 * This goal has two modes: single and dual n-back.
 * It prompts the player to keep in mind the last N definitions and discern them from 
 * the current one.
 * 
 */
public class NBackGoal extends Goal {

	protected static final String TYPE = "n_back";
	
	protected Integer n_back;
	protected List<String> elements = new ArrayList<String>();
	protected Boolean dual = false;
	protected Boolean requires_match = false;
	protected List<String> properties = new ArrayList<String>();
	
	/**
	 * Constructor of the class.
	 * 
	 * @param id 					the GoalHandle of the game
	 * @param nBack 				the number N of the N-Back task
	 * @param elements 				the ElementHandles of the elements which are the object of the n-back task
	 */
	public NBackGoal(String id, Integer nBack, List<String> elements) {
		super(id, TYPE);
		this.n_back = nBack;
		// The caller's list is stored by reference, not copied. Later calls to add_element change
		// that same list, and a null list makes validate_goal and to_json throw.
		this.elements = elements;
	}
	
	/**
	 * Constructor of the class.
	 * 
	 * @param id 					the GoalHandle of the game
	 * @param nBack 				the number N of the N-Back task
	 * @param elements 				the ElementHandles of the elements which are the object of the n-back task
	 * @param dual					true if it is dual n-back, false otherwise
	 * @param requires_match 		the value of the requires_match flag
	 */
	public NBackGoal(String id, Integer nBack, List<String> elements, Boolean dual, Boolean requires_match) {
		super(id, TYPE);
		this.n_back = nBack;
		this.elements = elements;
		this.dual = dual;
		this.requires_match = requires_match;
	}
	
	/**
	 * Allows access to the n_back variable
	 * @return value of the property
	 */
	public Integer get_n_back() {
		return this.n_back;
	}
	
	/**
	 * Allows setting the value of n_back
	 * @param n_back new value of n_back
	 */
	public void set_n_back(Integer n_back) {
		this.n_back = n_back;
	}
	
	
	/**
	 * Allows access to the 'n_back' elements
	 * @return value of the property
	 */
	public List<String> get_elements() {
		return this.elements;
	}
	/**
	 * Allows adding 'n_back' elements
	 * @param element element that you want to add
	 */
	public void add_element(String element) {
		// This fails if the list came from Arrays.asList or another fixed-size source.
		this.elements.add(element);
	}
	/**
	 * Allows setting the value of 'n_back' elements
	 * @param elements New value of 'n_back' elements
	 */
	public void set_elements(List<String> elements) {
		// This replaces the reference, again without copying. The properties setter does the same.
		this.elements = elements;
	}	
	
	/**
	 * Allows access to the dual variable.
	 * In 'dual n-back', there are 2 elements (one audio and one visual) and one goal.
	 */
	public Boolean get_dual() {
    	return this.dual;
    }
    
    /**
	 * Allows changing the value of the dual element
	 * @param dual New value of the variable
	 */
    public void set_dual(Boolean dual) {
    	this.dual = dual;
    }
	
	/**
	 * Allows access to the requires_match variable
	 * @return value of the property
	 */
	public Boolean get_requires_match() {
		return this.requires_match;
	}
	/**
	 * Allows setting the value of requires_match
	 * @param requires_match New value of requires_match
	 */
	public void set_requires_match(Boolean requires_match) {
		this.requires_match = requires_match;
	}
	
	
	
	/**
	 * Allows access to the 'n_back' properties
	 * @return The list of properties
	 */
	public List<String> get_properties() {
		return this.properties;
	}
	/**
	 * Allows adding a 'n_back' property
	 * @param property property that you want to add
	 */
	public void add_property(String property) {
		this.properties.add(property);
	}
	/**
	 * Allows setting the value of 'n_back' properties
	 * @param properties New value of 'n_back' properties
	 */
	public void set_properties(List<String> properties) {
		this.properties = properties;
	}
	
	
	
	/**
	 * Validates this goal
	 * @param elements_list The list of the IDs of the declared elements
	 * @return SDK response code
	 */
	@Override
	public PelvarioResponse validate_goal(List<String> elements_list) {
		// The base code survives only when every element is declared.
		PelvarioResponse code = super.validate_goal(elements_list);
		// An empty list fails validation with NoRelatedElement. Each undeclared id sets InvalidId,
		// and both replace the base code.
		if(this.elements.size() != 0) {
			for(String match : this.elements) {
				// The elements are checked by exact string match against the declared ids. Unlike
				// MatchingGoal, there is no "ALL" wildcard here.
				if(!elements_list.contains(match)) {
					if(Conf.D)
						Log.w("PelvarioSDK", "Element id '" + match + 
								"' marked as a list element in NBackGoal '" + this.id + 
								"' not declared as an Element.");
					code = PelvarioResponse.InvalidId;
				}
			}
		} else {
			if(Conf.D)
				Log.w("PelvarioSDK", "NBackGoal with ID '" + this.id + "' did not validate. " + 
						"It is compulsory to add at least one 'element'.");
			code = PelvarioResponse.NoRelatedElement;
		}
		
		return code;
	}
	
	
	/**
	 * Module that returns a JSON object of this goal,
	 * which is used to submit the definition of the goal to the Pelvario web services
	 * @return A JSONObject instance of this goal
	 * @exception JSONException If the JSON structure cannot be built
	 */
	@Override
	public JSONObject to_json() throws JSONException {
		JSONObject nback_goal_json = super.to_json();
		
		JSONObject t_params_json = new JSONObject();
		// Empty lists are left out of t_params instead of being sent as empty arrays.
		if(elements.size() > 0)
			t_params_json.put("elements", this.array_to_jsonarray(elements));
		if(properties.size() > 0)
			t_params_json.put("properties", this.array_to_jsonarray(properties));
		// n_back is always sent, with no range check. A null value removes the key rather than
		// sending null.
		t_params_json.put("n_back", this.n_back);
		t_params_json.put("dual", this.dual);
		t_params_json.put("requires_match", this.requires_match);
		
		nback_goal_json.put("t_params", t_params_json);
		return nback_goal_json;
	}
}
