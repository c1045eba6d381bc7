package com.pelvario.adobe.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.robolectric.Robolectric;

/** Does the AIR runtime's part: loads the extension, creates its context in an activity, and calls its functions as ActionScript does. */
public class AirRuntime {

	final PelvarioExtension extension = new PelvarioExtension();
	final FREContext context;
	final Map<String, FREFunction> functions;

	public AirRuntime() {
		// appContext is static, so it is cleared here to keep a value set by an earlier runtime in
		// the same JVM from carrying over.
		PelvarioExtensionContext.appContext = null;
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		functions = context.getFunctions();
	}

	/** Calls the named function with Strings, ints and booleans; returns its answer (null when it gives none). */
	public String call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Integer) {
				objects[i] = FREObject.newObject((Integer) args[i]);
			} else if (args[i] instanceof Boolean) {
				objects[i] = FREObject.newObject((Boolean) args[i]);
			} else {
				// Anything that is not an Integer or a Boolean is cast to String. Another type
				// throws ClassCastException, and null is passed on as a null String.
				objects[i] = FREObject.newObject((String) args[i]);
			}
		}
		// An unknown name throws NullPointerException, because functions.get returns null for it.
		FREObject answer = functions.get(name).call(context, objects);
		return answer == null ? null : answer.getAsString();
	}
}
