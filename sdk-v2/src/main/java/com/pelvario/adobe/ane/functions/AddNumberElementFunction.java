/*
 * Native function that builds a NumberElement from five ActionScript arguments (id, width, height,
 * movement, value) and adds it through the shared SDK instance. Size and movement follow the same
 * sentinels as plain elements: -1 for either dimension and an empty movement string skip those
 * setters. The SDK response name is returned as a string. Any exception, including a wrong
 * argument count, is logged and returns null.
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
import com.pelvario.android.sdk.elements.NumberElement;

// Adds a Number Element event to the current game session
public class AddNumberElementFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call (FREContext context, FREObject[] args) {
		
		if (Conf.D) Log.d(LOG_TAG, "- AddNumberElement -");
		Context appContext = context.getActivity().getApplicationContext();
		final PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {

			if (args.length != 5) 
				throw new IllegalArgumentException ("AddNumberElement: The length of the Args array is not 5. It's actually: " + args.length);
			
			String element_id = args[0].getAsString();
			Integer width = args[1].getAsInt();
			Integer height = args[2].getAsInt();
			String movement = args[3].getAsString();
			// The value has no sentinel: -1 is passed to set_value like any other number.
			Integer value = args[4].getAsInt();

			NumberElement ele = new NumberElement (element_id);
			
			// Both dimensions must differ from -1: width 100 with height 50 sets the size, while
			// 100 with -1 sets none.
			if (!width.equals(-1) && !height.equals(-1)) {
				ele.set_size(width, height);
			}
			
			if (!"".equals(movement)) {
				ele.set_movement(movement);
			}
			
			// Called on every path, so each number element carries a value.
			ele.set_value (value);

			resp = pelvario.addElement (ele);
			
			if (resp.equals(PelvarioResponse.Valid)) {
				if (Conf.D) Log.i(LOG_TAG, "- AddNumberElement successful -");
			} else {
				Log.e(LOG_TAG, "- AddNumberElement failed: " + resp.toString() + " -");
			}

			// Both accepted and rejected responses come back as their string name.
			return FREObject.newObject(resp.toString());
		} catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddNumberElement failed. FREWrongThreadException: " + frewte.getMessage());
		} catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddNumberElement failed. FREInvalidObjectException: " + freioe.getMessage());
		} catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddNumberElement failed. FRETypeMismatchException: " + fretme.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, "AddNumberElement failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
	
}
