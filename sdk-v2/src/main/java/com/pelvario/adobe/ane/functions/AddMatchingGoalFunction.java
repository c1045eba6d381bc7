/*
 * Native function that builds a MatchingGoal from six ActionScript arguments (id, time limit,
 * auto-eval, instructions, matching element, correspondence type) and adds it through the shared
 * SDK instance. A time limit of -1 or an empty instructions or correspondence string leaves that
 * setting out. The SDK response name is returned as a string. A wrong argument count or any
 * exception is logged and yields null.
 */
package com.pelvario.adobe.ane.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.goals.MatchingGoal;

// Adds a Matching Goal to the current game session
public class AddMatchingGoalFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call (FREContext context, FREObject[] args) {
		
		if (Conf.D) Log.d(LOG_TAG, "- AddMatchingGoal -");
		Context appContext = context.getActivity().getApplicationContext();
		final PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {

			if (args.length != 6) 
				throw new IllegalArgumentException ("AddMatchingGoal: The length of the Args array is not 6. It's actually: " + args.length);
			
			String goal_id = args[0].getAsString();
			// Widened from int to Long; -1 becomes -1L, which is what the check below compares
			// against.
			Long time_limit = Long.valueOf(args[1].getAsInt());
			Boolean auto_eval = args[2].getAsBool();
			String instructions = args[3].getAsString();
			String matching_element = args[4].getAsString();
			String correspondence_type = args[5].getAsString();

			// The matching element goes straight to the constructor with no empty-string check,
			// unlike the other strings.
			MatchingGoal goal = new MatchingGoal (goal_id, matching_element);
			
			if (!time_limit.equals(-1L)) {
				goal.set_time_limit(time_limit);
			}
			goal.set_auto_eval(auto_eval);
			
			if (!"".equals(instructions)) {
				goal.set_instructions(instructions);
			}

			// An empty correspondence type adds no correspondence; any other string is passed to
			// add_correspondence_by as received.
			if (!"".equals(correspondence_type)) {
				goal.add_correspondence_by(correspondence_type);
			}

			resp = pelvario.addGoal (goal);
			
			if (resp.equals(PelvarioResponse.Valid)) {
				if (Conf.D) Log.i(LOG_TAG, "- AddMatchingGoal successful -");
			} else {
				Log.e(LOG_TAG, "- AddMatchingGoal failed: " + resp.toString() + " -");
			}

			// The result is the response's string form, whether or not the SDK accepted the goal.
			return FREObject.newObject(resp.toString());
		} catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddMatchingGoal failed. FREWrongThreadException: " + frewte.getMessage());
		} catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddMatchingGoal failed. FREInvalidObjectException: " + freioe.getMessage());
		} catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddMatchingGoal failed. FRETypeMismatchException: " + fretme.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, "AddMatchingGoal failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
	
}
