/*
 * Connects the AIR runtime and the Pelvario SDK in both directions. getFunctions builds the
 * name-to-function map that ActionScript looks up when it calls into the extension. The static
 * handler goes the other way: it turns every SDK callback into an asynchronous status event on the
 * static appContext. The event's code is the callback's name and its level is the failure
 * description, or an empty string on success. Both fields are static, so all contexts share them.
 * A callback that arrives while appContext is null is dropped, not queued.
 */
package com.pelvario.adobe.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pelvario.adobe.ane.functions.AddDynamicFieldFunction;
import com.pelvario.adobe.ane.functions.AddElementFunction;
import com.pelvario.adobe.ane.functions.AddGoalFunction;
import com.pelvario.adobe.ane.functions.AddMatchingGoalFunction;
import com.pelvario.adobe.ane.functions.AddNumberElementFunction;
import com.pelvario.adobe.ane.functions.AddSelectionGoalFunction;
import com.pelvario.adobe.ane.functions.AddShapeElementFunction;
import com.pelvario.adobe.ane.functions.AddTappingGoalFunction;
import com.pelvario.adobe.ane.functions.AddTextElementFunction;
import com.pelvario.adobe.ane.functions.CloseGameplayFunction;
import com.pelvario.adobe.ane.functions.CreateGameplayFunction;
import com.pelvario.adobe.ane.functions.InitFunction;
import com.pelvario.adobe.ane.functions.NewBasicInteractionFunction;
import com.pelvario.adobe.ane.functions.OnPauseFunction;
import com.pelvario.adobe.ane.functions.OnResumeFunction;
import com.pelvario.android.sdk.PelvarioAsyncResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: the functions ActionScript calls by name, and the SDK handler whose
 * callbacks reach ActionScript as status events (code: the callback's name, level: its message).
 */
public class PelvarioExtensionContext extends FREContext {

	/**
	 * Tag for the Android log lines written by dispose.
	 */
	private static final String LOG_TAG = "Pelvario ANE Android";

	/** The context of the gameplay's calls, set by CreateGameplayFunction and CloseGameplayFunction. */
	public static FREContext appContext;

	/** Handed to the SDK by InitFunction; silent while appContext is null. */
	public static PelvarioAsyncResponseHandler handler = new PelvarioAsyncResponseHandler() {
		// Reads appContext each time a callback fires, not when the handler is built. Setting
		// appContext later therefore lets every callback after that point reach ActionScript.
		private void dispatch(String code, String level) {
			if (appContext != null) {
				appContext.dispatchStatusEventAsync(code, level);
			}
		}

		// Success events carry an empty level. The test runtime records such an event as
		// "onSuccessCreateGameplay|", which AirRuntimeRun waits for.
		@Override public void onSuccessContentApp() { dispatch("onSuccessContentApp", ""); }
		@Override public void onFailureContentApp(String description) { dispatch("onFailureContentApp", description); }
		@Override public void onSuccessGetPlayerByUUID() { dispatch("onSuccessGetPlayerByUUID", ""); }
		@Override public void onFailureGetPlayerByUUID(String description) { dispatch("onFailureGetPlayerByUUID", description); }
		@Override public void onSuccessCreateGameplay() { dispatch("onSuccessCreateGameplay", ""); }
		@Override public void onFailureCreateGameplay(String description) { dispatch("onFailureCreateGameplay", description); }
		@Override public void onSuccessCloseGameplay() { dispatch("onSuccessCloseGameplay", ""); }
		@Override public void onFailureCloseGameplay(String description) { dispatch("onFailureCloseGameplay", description); }
		@Override public void onSuccessVideoRawData() { dispatch("onSuccessVideoRawData", ""); }
		@Override public void onFailureVideoRawData(String description) { dispatch("onFailureVideoRawData", description); }
		@Override public void onSuccessEbookRawData() { dispatch("onSuccessEbookRawData", ""); }
		@Override public void onFailureEbookRawData(String description) { dispatch("onFailureEbookRawData", description); }
		@Override public void onSuccessGameRawData() { dispatch("onSuccessGameRawData", ""); }
		// This code string ends in "Rawdata", while the success event ends in "RawData".
		// ActionScript listeners have to match each spelling exactly as written here.
		@Override public void onFailureGameRawdata(String description) { dispatch("onFailureGameRawdata", description); }
	};

	public PelvarioExtensionContext() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Builds a new map and new function objects on every call. The keys are the names
		// ActionScript passes, so renaming a key breaks the matching call on the ActionScript
		// side.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("initFunction", new InitFunction());
		functions.put("onResumePelvario", new OnResumeFunction());
		functions.put("onPausePelvario", new OnPauseFunction());
		functions.put("createGameplay", new CreateGameplayFunction());
		functions.put("closeGameplay", new CloseGameplayFunction());
		functions.put("addElement", new AddElementFunction());
		functions.put("addTextElement", new AddTextElementFunction());
		functions.put("addShapeElement", new AddShapeElementFunction());
		functions.put("addNumberElement", new AddNumberElementFunction());
		functions.put("addGoal", new AddGoalFunction());
		functions.put("addMatchingGoal", new AddMatchingGoalFunction());
		functions.put("addSelectionGoal", new AddSelectionGoalFunction());
		functions.put("addTappingGoal", new AddTappingGoalFunction());
		functions.put("newBasicInteraction", new NewBasicInteractionFunction());
		functions.put("addDynamicField", new AddDynamicFieldFunction());
		return functions;
	}

	/**
	 * Only logs. The static appContext and handler are not cleared here, so they outlive this
	 * context.
	 */
	@Override
	public void dispose() {
		Log.d(LOG_TAG, "Disposed the PelvarioExtensionContext.");
	}
}
