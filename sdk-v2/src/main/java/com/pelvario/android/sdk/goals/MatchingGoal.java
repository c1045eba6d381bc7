package com.pelvario.android.sdk.goals;

import android.util.Log;

import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.constants.Conf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal for solving matching problems, i.e. linking element IDs with image, text or colour targets.
 * 
 */
public class MatchingGoal extends Goal {
	
	/**
	 * This type tag is passed to every super constructor.
	 */
	protected static final String TYPE = "matching";
	
	// The declared matching elements, either the IDs of the elements that the student has to match with the target, or 'ALL'
	// if all elements are matching elements.
	protected List<String> matching_elements = new ArrayList<String>();
	protected List<String> correspondence_by = new ArrayList<String>();
	protected String target;
	/**
	 * This is a boxed Boolean, so a setter can store null, and that null is then serialised as a
	 * missing key.
	 */
	protected Boolean multiple_matching_allowed = false;


	
	/**
	 * Constructor of the class.
	 * 
	 * @param id	the GoalHandle of the game
	 */
	public MatchingGoal(String id) {
		super(id, TYPE);
	}
	
	/**
	 * Constructor of the class.
	 * 
	 * @param id 					the GoalHandle of the game
	 * @param matching_element 		the ElementHandle of the element that will be the subject of matching operations
	 */
	public MatchingGoal(String id, String matching_element) {
		super(id, TYPE);
		this.matching_elements.add(this.validate_id(matching_element));
	}
	
	/**
	 * Constructor of the class.
	 * 
	 * @param id 					the GoalHandle of the game
	 * @param matching_element 		the ElementHandle of the element that will be the subject of matching operations
	 * @param unique_solution 		true if it is forbidden to re-solve this goal, false otherwise
	 */
	public MatchingGoal(String id, String matching_element, Boolean unique_solution) {
		super(id, TYPE, unique_solution);
		this.matching_elements.add(this.validate_id(matching_element));
	}
	
	/**
	 * Constructor of the class.
	 * 
	 * @param id 					the GoalHandle of the game
	 * @param matching_element 		the ElementHandle of the element that will be the subject of matching operations
	 * @param supergoal 			the GoalHandle of the goal that has this goal as subgoal
	 * @param unique_solution 		true if it is forbidden to re-solve this goal, false otherwise
	 */
	public MatchingGoal(String id, String matching_element, String supergoal, Boolean unique_solution) {
		super(id, TYPE, supergoal, unique_solution);
		this.matching_elements.add(this.validate_id(matching_element));
	}
	
	
	/**
	 * Allows access to the target of this goal
	 * @return The identifier of a GroupHandle, a Text element, or a Colour Code
	 */
	public String get_target() {
		return this.target;
	}
	
	/**
	 * Allows changing the target ID of this goal
	 * @param target The identifier of a GroupHandle, a Text element, or a Colour Code
	 */
	public void set_target(String target) {
		this.target = this.validate_id(target);
	}
	
	/**
	 * Allows the elements that have matching operations to be performed on are returned.
	 * @return The identifiers of the matching elements or 'ALL'
	 */
	public List<String> get_matching_elements() {
		// This returns the live list, so changes made by the caller alter the goal's state
		// directly.
		return this.matching_elements;
	}
	
	/**
	 * Sets the matching elements on which this goal is focussing.
	 * @param matching_elements The identifiers of the matching elements or 'ALL'
	 */
	public void set_matching_elements(List<String> matching_elements) {
		// Each id goes through add_matching_element, so it is validated the same way as ids passed
		// to the constructors. The ids are copied before the list is cleared, so this goal's own
		// list can be passed back.
		List<String> given = new ArrayList<String>(matching_elements);
		this.matching_elements.clear();
		for(String matching_element : given)
			this.add_matching_element(matching_element);
	}
	
	/**
	 * Sets the element on which this goal is focussing.
	 * @param matching_element The identifier of the element or 'ALL'
	 */
	public void add_matching_element(String matching_element) {
		this.matching_elements.add(this.validate_id(matching_element));
	}
	
	
	/**
	 * Allows access to the text, image or colour by which the matching should be done.
	 * @return The list of matching identifiers, or empty list if matching is done by element
	 */
	public List<String> get_correspondence_by() {
		return this.correspondence_by;
	}
	
	/**
	 * Sets the target for the matching.
	 * @param correspondences_by A list of text, images or colours by which the matching should be done
	 */
	public void set_correspondences_by(List<String> correspondences_by) {
		// Copied before clearing, so this goal's own list can be passed back.
		List<String> given = new ArrayList<String>(correspondences_by);
		this.correspondence_by.clear();
		for (String correspondence : given)
			this.add_correspondence_by(correspondence);
	}
	
	/**
	 * Allows adding more themes by which matching can be done
	 * @param correspondence_by A text, image or colour by which the matching should be done
	 */
	public void add_correspondence_by(String correspondence_by) {
		// Correspondence values are stored as given, without id validation, unlike the matching
		// elements and the target.
		this.correspondence_by.add(correspondence_by);
	}
	
	
	/**
	 * Allows access to the multiple_matching_allowed flag
	 * @return True if multiple matching is allowed, false otherwise
	 */
    public Boolean get_multiple_matching_allowed() {
    	return this.multiple_matching_allowed;
    }
    
    /**
	 * Allows changing the multiple matching allowed flag
	 * @param multiple_matching_allowed New value of the variable
	 */
    public void set_multiple_matching_allowed(Boolean multiple_matching_allowed) {
    	this.multiple_matching_allowed = multiple_matching_allowed;
    }
	
	
	@Override
	public PelvarioResponse validate_goal(List<String> elements_list) {
		// The base result is kept only when every matching element is declared. Both failure
		// branches below overwrite it.
		PelvarioResponse code = super.validate_goal(elements_list);
		
		// An empty list fails validation here, even if the base checks passed.
		if(this.matching_elements.size() != 0) {
			for(String match : this.matching_elements) {
				// Only the exact spellings "ALL" and "all" count as the wildcard. Mixed case such
				// as "All" is checked as an ordinary element id.
				if(match.equals("ALL") || match.equals("all")) {
					// The wildcard is replaced by every declared element, so after the first
					// validation the list holds real ids and no longer holds "ALL". This returns
					// at once, keeping any earlier InvalidId from this loop or any code from the
					// base validation.
					this.matching_elements.clear();
					this.matching_elements.addAll(elements_list);
					return code;
				}
				// Every undeclared id is logged, and the loop keeps going instead of stopping at
				// the first miss. The result is InvalidId, which replaces whatever the base
				// validation returned.
				if(!elements_list.contains(match)) {
					if(Conf.D)
						Log.w("PelvarioSDK", "Element id '" + match + 
								"' marked as a match in MatchingGoal '" + this.id + 
								"' not declared as an Element.");
					code = PelvarioResponse.InvalidId;
				}
			}
		} else {
			if(Conf.D)
				Log.w("PelvarioSDK", "MatchingGoal with ID '" + this.id + "' did not validate. " + 
						"It is compulsory to add at least one 'matching_element'.");
			code = PelvarioResponse.NoRelatedElement;
		}
		
		return code;
	}
	
	
	/**
	 * Module that returns a JSON object of this goal,
	 * which is used to submit the definition of the goal to the Pelvario web services
	 * 
	 * @return A JSONObject instance of this goal
	 * @exception JSONException If the JSON structure cannot be built
	 */
	@Override
	public JSONObject to_json() throws JSONException {
		JSONObject matching_goal_json = super.to_json();
		
		JSONObject t_params_json = new JSONObject();
		// Empty lists are left out of t_params entirely rather than sent as empty arrays.
		if(matching_elements.size() > 0)
			t_params_json.put("matching_elements", this.array_to_jsonarray(matching_elements));
		if(correspondence_by.size() > 0)
			t_params_json.put("correspondence_by", this.array_to_jsonarray(correspondence_by));
		// The target and the flag are always written. A null target is passed to JSONObject.put,
		// which removes the key.
		t_params_json.put("target", this.target);
		t_params_json.put("multiple_matching_allowed", this.multiple_matching_allowed);
		
		matching_goal_json.put("t_params", t_params_json);
		return matching_goal_json;
	}
}
