package com.pelvario.android.sdk;

import com.pelvario.android.sdk.constants.DefaultValues;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.goals.Goal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-round state of the v2 SDK: the declared elements and goals (ids and objects), the start
 * timestamps, and the allowed dynamic field types.
 */
class RawdataVars {

	// Ids and objects of the elements and goals declared in this round
	List<String> element_ids = new ArrayList<String>();
	List<String> goal_ids = new ArrayList<String>();
	List<Element> element_list = new ArrayList<Element>();
	List<Goal> goal_list = new ArrayList<Goal>();

	// To calculate timestamps
	long startRawdata = DefaultValues.unstarted_rawdata;
	Long multipleAddTimestamp = DefaultValues.unstarted_multiple_add;

	// Only the current active element from all inside the screen
	String element_id = null;

	/**
	 * These type names are matched as exact lowercase strings.
	 */
	List<String> possibleDynamicFieldTypes = Arrays.asList("int", "string", "float", "bool", "constant", "list", "dict");
}
