/*
 * Native function that takes one JSON string from ActionScript, parses it into a DynamicField and
 * passes it to the SDK instance obtained from the application context. The SDK's response name
 * goes back to ActionScript as a string. A wrong argument count or any exception is logged and
 * yields null.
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
import com.pelvario.adobe.ane.DynamicFieldParser;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.dynamicfields.DynamicField;

// Adds a DynamicField to the current game session
public class AddDynamicFieldFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call (FREContext context, FREObject[] args) {
		
		if (Conf.D) Log.d(LOG_TAG, "- AddDynamicField -");
		Context appContext = context.getActivity().getApplicationContext();
		final PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {

			if (args.length != 1) 
				throw new IllegalArgumentException ("AddDynamicField: The length of the Args array is not 1. It's actually: " + args.length);
			
			String dynamic_field_json = args[0].getAsString();
			
			// May be null when the JSON is empty, malformed or lacks name or type; that null is
			// passed to addDynamicField unchanged.
			final DynamicField dynamic_field = DynamicFieldParser.parseDynamicField (dynamic_field_json);

			resp = pelvario.addDynamicField (dynamic_field);
			
			if (resp.equals(PelvarioResponse.Valid)) {
				if (Conf.D) Log.i(LOG_TAG, "- AddDynamicField successful -");
			} else {
				Log.e(LOG_TAG, "- AddDynamicField failed: " + resp.toString() + " -");
			}

			// Responses other than Valid are still returned by name, so ActionScript can tell an
			// SDK rejection apart from the null returned on exceptions.
			return FREObject.newObject(resp.toString());
		} catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddDynamicField failed. FREWrongThreadException: " + frewte.getMessage());
		} catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddDynamicField failed. FREInvalidObjectException: " + freioe.getMessage());
		} catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddDynamicField failed. FRETypeMismatchException: " + fretme.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, "AddDynamicField failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		// Reached only after one of the catch blocks above has logged the error, including the
		// IllegalArgumentException for a wrong argument count.
		return null;
	}
	
}
