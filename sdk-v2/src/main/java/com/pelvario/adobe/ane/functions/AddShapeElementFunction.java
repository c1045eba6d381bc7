/*
 * Bridges an ActionScript call into the Pelvario SDK. It reads five positional arguments, builds a
 * ShapeElement from them and passes it to addElement on the SDK instance obtained from the
 * application context. The SDK's response goes back to the caller as its string form. A wrong
 * argument count, or any exception while reading arguments or adding the element, is logged and
 * yields null instead. Sentinel values mark optional settings to leave unset: -1 for the numbers
 * and an empty string for movement.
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
import com.pelvario.android.sdk.elements.ShapeElement;

public class AddShapeElementFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		if(Conf.D) Log.d(LOG_TAG, "- AddShapeElement -");
		
		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		
		// Initializing default values for the PelvarioResponse
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {
						
			// Expected argument order is id, width, height, movement, side count.
			if(args.length != 5) throw new IllegalArgumentException
			("AddShapeElement: The length of the Args array is not 5. It's actually: " + args.length);
			String element_id = args[0].getAsString();
			Integer width = args[1].getAsInt();
			Integer height = args[2].getAsInt();
			String movement = args[3].getAsString();
			Integer n_sides = args[4].getAsInt();
			
			ShapeElement ele = new ShapeElement(element_id);
			// Size is applied only when both dimensions are given. For example, width 100 with
			// height -1 leaves the element's size unset.
			if(!( (width.equals(-1)) || (height.equals(-1)) )) ele.set_size(width, height); 
			if( !("".equals(movement))) ele.set_movement(movement);
			if( !(n_sides.equals(-1))) ele.set_n_sides(n_sides);
			
			//Send the new element to the SDK.
			resp = pelvario.addElement(ele);
			
			if(resp.equals(PelvarioResponse.Valid)){
				if(Conf.D) Log.i(LOG_TAG, "- AddShapeElement successful -");
			}else {
				Log.e(LOG_TAG, "- AddShapeElement failed: " + resp.toString() + " -" );
			}

			// Non-Valid responses are still returned as strings, so the caller must inspect the
			// text rather than test for null to detect an SDK-level rejection.
			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddShapeElement failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddShapeElement failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddShapeElement failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "AddShapeElement failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
