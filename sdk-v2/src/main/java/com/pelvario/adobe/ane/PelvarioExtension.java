/*
 * Entry point the AIR runtime loads for this native extension: every context it asks for is a new
 * PelvarioExtensionContext, and the other two callbacks only log.
 */
package com.pelvario.adobe.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PelvarioExtension implements FREExtension {

	private static final String LOG_TAG = "Pelvario ANE Android";

	public void dispose() {
		Log.d(LOG_TAG, "Disposed the PelvarioExtension.");
	}

	public FREContext createContext (String contextType) {
		return new PelvarioExtensionContext();
	}

	public void initialize() {
		Log.d(LOG_TAG, "Initialized the PelvarioExtension.");
	}

}
