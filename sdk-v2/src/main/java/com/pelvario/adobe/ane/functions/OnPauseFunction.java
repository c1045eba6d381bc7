/*
 * Forwards the host app's pause event to the Pelvario SDK through onPausePelvario. It takes no
 * arguments and returns Valid's string once the call completes. Passing arguments, or any
 * exception in the call, is logged and returns null.
 */
package com.pelvario.adobe.ane.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;

public class OnPauseFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		if(Conf.D) Log.d(LOG_TAG, "- OnPausePelvario -");

		// getActivity and getPelvarioSDK run before the try block, so an exception from either is
		// not caught here and reaches the caller.
		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		
		// Initializing default values for the PelvarioResponse
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {
			if(args.length != 0) throw new IllegalArgumentException
			("OnPausePelvario: The length of the Args array is not 0. It's actually: " + args.length);
			
			pelvario.onPausePelvario();
			
			// onPausePelvario returns no response, so Valid only means that no exception was
			// thrown.
			resp = PelvarioResponse.Valid;
			
			if(Conf.D) Log.i(LOG_TAG, "- OnPausePelvario successful -");

			return FREObject.newObject(resp.toString());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "OnPausePelvario failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
			return null;
		}
	}
}
