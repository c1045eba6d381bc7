/*
 * Declares the calls an app makes on SDK v2.2.2. Each call either returns a PelvarioResponse at
 * once or is void and reports through the PelvarioAsyncResponseHandler. In the tests, device info,
 * credentials and handler are set first. The content app and player setters are then followed by
 * their success callbacks, and a gameplay must be open before rawdata is sent.
 */
package com.pelvario.android.sdk;

import android.app.Activity;

import com.pelvario.android.sdk.dynamicfields.DynamicField;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.goals.Goal;

import java.util.List;

/**
 * Public contract of SDK v2.2.2 that an app uses: set-up, gameplay, elements and goals, basic
 * interactions, dynamic fields, the end-of-play rawdata and the lifecycle.
 */
public interface ISDK {
	// Initialize SDK
	public void setDeviceInfo(int w, int h);
	/**
	 * Set before any request in the tests, together with device info and the handler.
	 */
	public void setDeveloperCredentials(String api_user, String api_key);
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler);

	// Setup
	public PelvarioResponse setContentAppUUID(String contentapp_uuid);
	/**
	 * The tests set it after a gameplay opens and before startPlaying.
	 */
	public PelvarioResponse setSubContentUUID(String subcontent_uuid);
	public PelvarioResponse setContentUUID(String content_uuid);
	/**
	 * In the tests this is answered by onSuccessGetPlayerByUUID.
	 */
	public PelvarioResponse setPlayerUUID(String player_uuid);

	// Switch
	public Boolean returnToPelvarioApp(Activity activ);

	// Gameplay
	public PelvarioResponse createGameplay(String subcontent_uuid);
	/**
	 * Returns ContentUUIDNotSet until setContentUUID has succeeded.
	 */
	public PelvarioResponse createGameplay();
	public PelvarioResponse closeGameplay();
	/**
	 * Starts a round; the next sendGameRawData carries only the elements and goals added since
	 * then.
	 */
	public PelvarioResponse startPlaying();

	// Elements and goals
	public PelvarioResponse addElement(Element element);
	public PelvarioResponse addElements(List<Element> elements);
	public PelvarioResponse addGoal(Goal goal);
	public PelvarioResponse addGoals(List<Goal> goals);

	// Basic interactions
	public PelvarioResponse newBasicInteraction(String t, String goal_type);
	/**
	 * The tests pass "success" or "error" as t, and a goal id as goal_type.
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type);
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime);
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer n_concurrent_oks, Integer n_concurrent_kos);
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime, Integer n_concurrent_oks, Integer n_concurrent_kos);

	// Dynamic fields
	public PelvarioResponse addDynamicField(DynamicField d_field);
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields);

	// End-of-play rawdata
	public void sendVideoRawdata(int view_time, int pause, int rewind, int forward, int replay);
	/**
	 * Void, like the other senders: the result arrives through the handler.
	 */
	public void sendEbookRawData(int numPage, boolean text, boolean readToMe);
	public void sendGameRawData();

	// Others
	public void restartRawdata();
	public void clearReceivers();

	// Lifecycle
	public void onPausePelvario();
	public void onResumePelvario();
}
