/*
 * Records a basic interaction in the Pelvario SDK from six ActionScript arguments and returns the
 * response's string form. Which newBasicInteraction overload is called depends on which of the
 * three numeric arguments are -1. Omitted values are therefore simply not passed to the SDK. A
 * wrong argument count, or any exception, is logged and yields null.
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

public class NewBasicInteractionFunction implements FREFunction {
	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		if(Conf.D) Log.d(LOG_TAG, "- NewBasicInteraction -");

		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);

		PelvarioResponse resp;

		try {

			if(args.length != 6) throw new IllegalArgumentException
			("NewBasicInteraction: The length of the Args array is not 6. It's actually: " + args.length);
			String interaction_t = args[0].getAsString();
			String object_type = args[1].getAsString();
			String goal_type = args[2].getAsString();
			Integer lifetime = args[3].getAsInt();
			Integer n_concurrent_oks = args[4].getAsInt();
			Integer n_concurrent_kos = args[5].getAsInt();

			// An empty object type is handed to the SDK as null rather than as an empty string.
			if( ("").equals(object_type) ) object_type = null;
			// All three at -1 selects the three-argument overload. For example, lifetime 30 with
			// both counts at -1 takes the lifetime-only branch below. Lifetime -1 with oks 2 takes
			// the counts-only branch.
			if( (lifetime.equals(-1)) && (n_concurrent_oks.equals(-1)) && (n_concurrent_kos.equals(-1)) ) {
				resp = pelvario.newBasicInteraction(interaction_t, object_type, goal_type);
			} else {
				// This point is reached only when at least one value is set. The counts are
				// treated as a pair: if either is not -1, both are passed. So oks 3 with kos -1
				// sends -1 for kos to the SDK.
				if( (n_concurrent_oks.equals(-1)) && (n_concurrent_kos.equals(-1)) ) {
					resp = pelvario.newBasicInteraction(interaction_t, object_type, goal_type, lifetime);

				} else {
					if( lifetime.equals(-1) ) {
						resp = pelvario.newBasicInteraction(interaction_t, object_type, goal_type, n_concurrent_oks, n_concurrent_kos);
					} else {
						resp = pelvario.newBasicInteraction(interaction_t, object_type, goal_type, lifetime, n_concurrent_oks, n_concurrent_kos);
					}
				}

			}
			if(resp.equals(PelvarioResponse.Valid)){
				if(Conf.D) Log.i(LOG_TAG, "- NewBasicInteraction successful -");
			}else {
				Log.e(LOG_TAG, "- NewBasicInteraction failed: " + resp.toString() + " -" );
			}

			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "NewBasicInteraction failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "NewBasicInteraction failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "NewBasicInteraction failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "NewBasicInteraction failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
