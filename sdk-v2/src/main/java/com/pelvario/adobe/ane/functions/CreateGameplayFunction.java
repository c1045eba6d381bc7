/*
 * Starts a gameplay in the Pelvario SDK and returns createGameplay's response as a string. The
 * gameplay is optionally tied to a subcontent identifier passed as the single argument. Like
 * CloseGameplayFunction, it first records the calling FREContext in
 * PelvarioExtensionContext.appContext. More than one argument, or any exception while reading the
 * argument or creating the gameplay, is logged and returns null.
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
import com.pelvario.adobe.ane.PelvarioExtensionContext;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;

public class CreateGameplayFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		PelvarioExtensionContext.appContext = context;
		
		if(Conf.D) Log.d(LOG_TAG, "- CreateGameplay -");

		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
				
		try {
			// Zero or one argument is accepted. Two or more are rejected here, and the thrown
			// exception ends in the generic catch.
			if( (args.length > 1) ) throw new IllegalArgumentException
			("The length of the Args array is not between 0 and 1. It's actually: " + args.length);
			PelvarioResponse resp;
			
			// No argument selects the parameterless overload. One argument is read as a string and
			// passed as the subcontent identifier.
			if(args.length == 0) resp = pelvario.createGameplay();
			else {
				String subcontent_uuid = args[0].getAsString();
				resp = pelvario.createGameplay(subcontent_uuid);
			}

			// This log line runs whatever the response is, so a non-Valid result is reported only
			// through the returned string.
			if(Conf.D) Log.i(LOG_TAG, "- CreateGameplay successfully called -");

			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "CreateGameplay failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "CreateGameplay failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "CreateGameplay failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "CreateGameplay failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
