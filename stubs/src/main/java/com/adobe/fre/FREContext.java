/*
 * Stand-in for the Adobe AIR runtime's Java extension API (com.adobe.fre), which no registry serves: only
 * what the Pelvario extension and the runtime's part in its tests call. The AIR runtime itself is a host
 * program and is not rebuilt.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A context of an extension: its function map, the runtime's activity, and the status events it
 * dispatches to ActionScript (kept here, as "code|level", for the runtime's part to read).
 */
public abstract class FREContext {

	private Activity activity;
	private final List<String> statusEvents = new ArrayList<String>();

	public FREContext() {
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The runtime's part: the activity the AIR application runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		synchronized (statusEvents) {
			statusEvents.add(code + "|" + level);
		}
	}

	/** The runtime's part: the status events dispatched so far. */
	public List<String> getStatusEvents() {
		synchronized (statusEvents) {
			return new ArrayList<String>(statusEvents);
		}
	}
}
