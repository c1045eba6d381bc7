/*
 * Native function that builds a plain Goal from four ActionScript arguments (id, time limit,
 * auto-evaluation flag, instructions) and adds it through the shared SDK instance. A time limit of
 * -1 and empty instructions leave those settings untouched. The auto-evaluation flag is always
 * applied. The SDK response name is returned as a string, while argument-count errors and FRE
 * exceptions are logged and return null.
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
import com.pelvario.android.sdk.goals.Goal;

// Adds a Goal to the current game session
public class AddGoalFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call (FREContext context, FREObject[] args) {
		
		if (Conf.D) Log.d(LOG_TAG, "- AddSelectionGoal -");
		Context appContext = context.getActivity().getApplicationContext();
		final PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {

			if (args.length != 4) 
				throw new IllegalArgumentException ("AddSelectionGoal: The length of the Args array is not 4. It's actually: " + args.length);
			
			String goal_id = args[0].getAsString();
			// The ActionScript int is widened to Long, so the sentinel check below must compare
			// with -1L: Long.equals against an Integer is always false, and -1 would then never be
			// recognised.
			Long time_limit = Long.valueOf(args[1].getAsInt());
			Boolean auto_eval = args[2].getAsBool();
			String instructions = args[3].getAsString();

			Goal goal = new Goal (goal_id);
			
			if (!time_limit.equals(-1L)) {
				goal.set_time_limit(time_limit);
			}
			// Set on every call because the boolean has no unset sentinel.
			goal.set_auto_eval(auto_eval);
			
			if (!"".equals(instructions)) {
				goal.set_instructions(instructions);
			}

			// Goals go through the same addGoal entry point as the matching and selection
			// variants.
			resp = pelvario.addGoal (goal);
			
			if (resp.equals(PelvarioResponse.Valid)) {
				if (Conf.D) Log.i(LOG_TAG, "- AddSelectionGoal successful -");
			} else {
				Log.e(LOG_TAG, "- AddSelectionGoal failed: " + resp.toString() + " -");
			}

			return FREObject.newObject(resp.toString());
		} catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddSelectionGoal failed. FREWrongThreadException: " + frewte.getMessage());
		} catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddSelectionGoal failed. FREInvalidObjectException: " + freioe.getMessage());
		} catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddSelectionGoal failed. FRETypeMismatchException: " + fretme.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, "AddSelectionGoal failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
	
}
