/*
 * Turns an ActionScript call into a TappingGoal registered with the Pelvario SDK. Five positional
 * arguments are read, and the goal is built around its id and the element to tap. Optional
 * settings are then applied, and addGoal's response is returned as a string. An argument count
 * other than five, or an exception raised while reading arguments or adding the goal, is logged
 * and produces null.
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
import com.pelvario.android.sdk.goals.TappingGoal;

public class AddTappingGoalFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		if(Conf.D) Log.d(LOG_TAG, "- AddTappingGoal -");

		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);

		// Initializing default values for the PelvarioResponse
		PelvarioResponse resp = PelvarioResponse.EmptyField;

		try {

			// Expected argument order is id, time limit, auto-evaluation flag, instructions,
			// element to tap.
			if(args.length != 5) throw new IllegalArgumentException
			("AddTappingGoal: The length of the Args array is not 5. It's actually: " + args.length);
			String goal_id = args[0].getAsString();
			// The time limit arrives as an int and is widened to Long, so it cannot exceed the int
			// range. A -1 argument becomes -1L, which the check below treats as unset.
			Long time_limit = (long) args[1].getAsInt();
			Boolean auto_eval = args[2].getAsBool();
			String instructions = args[3].getAsString();
			String element_to_tap = args[4].getAsString();

			TappingGoal goal = new TappingGoal(goal_id, element_to_tap);
			if( !(time_limit.equals(-1L)) ) goal.set_time_limit(time_limit);
			// Unlike the other settings, auto_eval has no sentinel and is applied on every call
			// that gets this far.
			goal.set_auto_eval(auto_eval);
			if( !("".equals(instructions))) goal.set_instructions(instructions);

			//Send the new goal to the SDK.
			resp = pelvario.addGoal(goal);

			if(resp.equals(PelvarioResponse.Valid)){
				if(Conf.D) Log.i(LOG_TAG, "- AddTappingGoal successful -");
			}else {
				Log.e(LOG_TAG, "- AddTappingGoal failed: " + resp.toString() + " -" );
			}

			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddTappingGoal failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddTappingGoal failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddTappingGoal failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "AddTappingGoal failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
