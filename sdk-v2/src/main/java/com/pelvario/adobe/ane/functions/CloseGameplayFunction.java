/*
 * Ends the current gameplay through the Pelvario SDK's closeGameplay and returns its response as a
 * string. If any arguments are passed, or an exception occurs, it logs the problem and returns
 * null.
 */
package com.pelvario.adobe.ane.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvario.adobe.ane.PelvarioExtensionContext;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;

public class CloseGameplayFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		// Stores the calling FREContext in the static field on PelvarioExtensionContext before
		// anything else. Code that reads that field afterwards therefore sees this context.
		PelvarioExtensionContext.appContext = context;
		
		if(Conf.D) Log.d(LOG_TAG, "- CloseGameplay -");

		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		
		try {
			if(args.length != 0) throw new IllegalArgumentException
			("The length of the Args array is not 0. It's actually: " + args.length);

			PelvarioResponse resp = pelvario.closeGameplay();
			
			if(Conf.D) Log.i(LOG_TAG, "- CloseGameplay successfully called -");

			return FREObject.newObject(resp.toString());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "CloseGameplay failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
			return null;
		}
	}
}
