/*
 * Performs the setup of the Pelvario SDK from six ActionScript arguments: credentials, device
 * width and height, server, and a debug flag. It obtains the SDK with the server-and-debug
 * overload, then sets credentials and device info. It also installs
 * PelvarioExtensionContext.handler as the developer handler. On success it returns Valid's string;
 * a wrong argument count or any exception is logged and returns null.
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

public class InitFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		if(Conf.D) Log.d(LOG_TAG, "- Initial setup -");
		
		Context appContext = context.getActivity().getApplicationContext();

		PelvarioSDK pelvario;
		
		// Initializing default values for the PelvarioResponse
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {
			
			if(args.length != 6) throw new IllegalArgumentException
			("The length of the Args array is not 6. It's actually: " + args.length);
			String api_user = args[0].getAsString();
			String api_key = args[1].getAsString();
			// Width and height are read as plain ints and passed unchanged to setDeviceInfo.
			// Unlike the add functions, there is no -1 sentinel here.
			int w_dev = args[2].getAsInt();
			int h_dev = args[3].getAsInt();
			String server = args[4].getAsString();
			Boolean debug = args[5].getAsBool();
			
			// This overload takes the server and debug flag. The other functions call
			// getPelvarioSDK with only a Context, so they depend on this call having run first.
			pelvario = PelvarioSDK.getPelvarioSDK(appContext, server, debug);
			pelvario.setDeveloperCredentials(api_user, api_key);
			pelvario.setDeviceInfo(w_dev, h_dev);
			// The SDK receives whatever value the static handler field holds at this moment.
			pelvario.setDeveloperHandler(PelvarioExtensionContext.handler);
			
			// Valid is chosen here rather than taken from the SDK. It reports that the setup calls
			// completed without throwing.
			resp = PelvarioResponse.Valid;
			
			if(Conf.D) Log.i(LOG_TAG, "- Infanitum setup successful with server: " + server + "-");

			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "Initial setup failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "Initial setup failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "Initial setup failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Initial setup failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
