/*
 * Keeps one process-wide Pelvario_SDK behind a lazily created singleton and passes each call
 * straight to it, returning its PelvarioResponse unchanged. Only the first getPelvarioSDK call
 * that brings a non-null Context builds the instance. Calls before that return null and log an
 * error. The three-argument getter writes the static Conf.SERVER and Conf.D before it fetches or
 * builds the instance, so it changes those settings even when an instance already exists.
 */
package com.pelvario.android.sdk;

import android.content.Context;
import android.util.Log;

import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.dynamicfields.DynamicField;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.goals.Goal;

/**
 * Public facade of SDK v2 that forwards each call unchanged to the single Pelvario_SDK it owns,
 * built from the first non-null Context. The AIR extension and ReceivePlayer reach the SDK through it.
 */
public class PelvarioSDK {

	private final static String LOG_TAG = "PelvarioSDK";

	private static PelvarioSDK _pelvarioSDK = null;

	private Pelvario_SDK _pelvario_SDK = null;

	private PelvarioSDK(Context context) {
		_pelvario_SDK = new Pelvario_SDK(context);
	}

	/**
	 * Synchronized, so two threads calling at once build only one instance. A Context passed after
	 * the instance exists is ignored, and the instance is not rebuilt.
	 */
	private static synchronized void createInstance(Context context) {
		if (_pelvarioSDK == null && context != null) {
			_pelvarioSDK = new PelvarioSDK(context);
		} else if (_pelvarioSDK == null) {
			Log.e(LOG_TAG, "The first call to PelvarioSDK should include the Android Activity Context.");
		}
	}

	/**
	 * Returns null until some call has passed a non-null Context, so callers need one on their
	 * first call.
	 */
	public static PelvarioSDK getPelvarioSDK(Context context) {
		createInstance(context);
		return _pelvarioSDK;
	}

	/**
	 * As getPelvarioSDK(context), choosing the API server ("beta" or "api") and the debug logging.
	 */
	public static PelvarioSDK getPelvarioSDK(Context context, String server, Boolean debug) {
		// Overwrites the shared static settings on every call, including when the instance was
		// already built by an earlier call.
		Conf.SERVER = server;
		Conf.D = debug;
		return getPelvarioSDK(context);
	}

	public void setDeveloperCredentials(String api_user, String api_key) {
		_pelvario_SDK.setDeveloperCredentials(api_user, api_key);
	}

	public void setDeviceInfo(int width_pixels, int height_pixels) {
		_pelvario_SDK.setDeviceInfo(width_pixels, height_pixels);
	}

	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
		_pelvario_SDK.setDeveloperHandler(handler);
	}

	public PelvarioResponse setPlayerUUID(String player_uuid) {
		return _pelvario_SDK.setPlayerUUID(player_uuid);
	}

	public PelvarioResponse createGameplay() {
		return _pelvario_SDK.createGameplay();
	}

	public PelvarioResponse createGameplay(String subcontent_uuid) {
		return _pelvario_SDK.createGameplay(subcontent_uuid);
	}

	public PelvarioResponse closeGameplay() {
		return _pelvario_SDK.closeGameplay();
	}

	public void onPausePelvario() {
		_pelvario_SDK.onPausePelvario();
	}

	public void onResumePelvario() {
		_pelvario_SDK.onResumePelvario();
	}

	public PelvarioResponse addElement(Element element) {
		return _pelvario_SDK.addElement(element);
	}

	public PelvarioResponse addGoal(Goal goal) {
		return _pelvario_SDK.addGoal(goal);
	}

	public PelvarioResponse addDynamicField(DynamicField d_field) {
		return _pelvario_SDK.addDynamicField(d_field);
	}

	/**
	 * t names the outcome, one of the InteractionType values success, error or none. The overloads
	 * differ only in which optional limits they pass on, and each forwards its arguments as they
	 * are.
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type) {
		return _pelvario_SDK.newBasicInteraction(t, object_type, goal_type);
	}

	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime) {
		return _pelvario_SDK.newBasicInteraction(t, object_type, goal_type, lifetime);
	}

	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer n_concurrent_oks, Integer n_concurrent_kos) {
		return _pelvario_SDK.newBasicInteraction(t, object_type, goal_type, n_concurrent_oks, n_concurrent_kos);
	}

	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime,
			Integer n_concurrent_oks, Integer n_concurrent_kos) {
		return _pelvario_SDK.newBasicInteraction(t, object_type, goal_type, lifetime, n_concurrent_oks, n_concurrent_kos);
	}
}
