/*
 * Groups the calls an app makes on the SDK: device, credential and handler setup, player and
 * content UUIDs, gameplay creation, resource registration, event logs and end-of-play reports.
 * Most calls return a PelvarioResponse constant, while returnToPelvarioApp returns a Boolean.
 * Positions are passed as List<Integer>. Many event calls come as overload families that add an
 * optional sound id, a maximum position pair or a list of DynamicField extras after the required
 * arguments. PelvarioSDK implements this contract.
 */
package com.pelvario.android.sdk;

import android.app.Activity;

import java.util.List;

/**
 * Public contract an app uses to report setup, gameplay events and end-of-play data. setDeviceInfo
 * takes width first and height second.
 */
public interface ISDK {
	// Initialize SDK
	public void setDeviceInfo(int width_pixels, int height_pixels);
	/**
	 * Credentials are two plain strings, user first and key second. Swapping them still compiles,
	 * because both parameters are String.
	 */
	public void setDeveloperCredentials(String api_user, String api_key);
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler);
	
	// Switch
	public Boolean returnToPelvarioApp(Activity activ);
	
	//Setup
	public PelvarioResponse setPlayerUUID(String player_uuid);
	public PelvarioResponse setContentAppUUID(String contentapp_uuid);
	public PelvarioResponse setContentUUID(String content_uuid);
	public PelvarioResponse setSubContentUUID(String subcontent_uuid);
	/**
	 * Two createGameplay overloads: one takes a subcontent UUID directly and the other takes no
	 * argument at all.
	 */
	public PelvarioResponse createGameplay(String subcontent_uuid);
	public PelvarioResponse createGameplay();

	// Start and close
	public PelvarioResponse closeGameplay();
	public PelvarioResponse startPlaying();

	// Gameplay data
	public PelvarioResponse setSuccesses(int success);
	public PelvarioResponse setFailures(int failures);

	// Add elements
	public PelvarioResponse addElement(Element element);
	public PelvarioResponse addElements(List<Element> element);
	public PelvarioResponse addSound(Sound sound);
	public PelvarioResponse addSounds(List<Sound> sound);	
	public PelvarioResponse addFixedAnimation(Animation animation);
	public PelvarioResponse addFixedAnimations(List<Animation> animation);
	/**
	 * Both startAnimation overloads take the element id and a start position. The three-argument
	 * form adds a type string after them.
	 */
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos); // Automatic animation
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos, String type); // User Animation
	/**
	 * endAnimation names the animation only by element id. Across the three overloads, the sound
	 * id and the end position are optional.
	 */
	public PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos);
	public PelvarioResponse endAnimation(String element_id, List<Integer> end_pos);
	public PelvarioResponse endAnimation(String element_id);

	// Set-up resources 
	public PelvarioResponse addTarget(Target target);	// Target adding
	/**
	 * The target calls come in single and list forms, and the set forms share the same shapes as
	 * the add forms.
	 */
	public PelvarioResponse addTargets(List<Target> target);
	public PelvarioResponse setTarget(Target target); 
	public PelvarioResponse setTargets(List<Target> target);
	/**
	 * Evaluates are given as element id strings, not as Element objects.
	 */
	public PelvarioResponse addEvaluate(String element_id); 	// Evaluate adding
	public PelvarioResponse setEvaluate(List<String> element_id);
	
	// Rawdata event logs
	public PelvarioResponse tapOnObjects(String element_id, String output);
	/**
	 * The four tapOnObjects overloads always take the element id and output first. After them come
	 * an optional sound id and then an optional DynamicField list, in that order.
	 */
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id);
	public PelvarioResponse tapOnObjects(String element_id, String output, List<DynamicField> d_field);
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id, List<DynamicField> d_field);
	
	/**
	 * tapNoObjects mirrors the tapOnObjects family but takes a position list in place of an
	 * element id.
	 */
	public PelvarioResponse tapNoObjects(List<Integer> position, String output);
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id);
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, List<DynamicField> d_field);
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id, List<DynamicField> d_field);

	/**
	 * No finishDragging overload takes an element id, so the element of a drag is named only in
	 * this call.
	 */
	public PelvarioResponse startDragging(String element_id, List<Integer> position);
	public PelvarioResponse finishDragging(List<Integer> position, String output);
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id);
	/**
	 * max_pos_x and max_pos_y are two separate ints, not a list. When a sound id is also given,
	 * they come after it.
	 */
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_pos_x, int max_pos_y);
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_pos_x, int max_pos_y);
	
	/**
	 * These four repeat the four forms above with a trailing DynamicField list, which makes eight
	 * finishDragging overloads in all.
	 */
	public PelvarioResponse finishDragging(List<Integer> position, String output, List<DynamicField> d_field);
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, List<DynamicField> d_field);
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_pos_x, int max_pos_y, List<DynamicField> d_field);
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_pos_x, int max_pos_y, List<DynamicField> d_field);
		
	/**
	 * DynamicField extras can also be added on their own, apart from the event overloads that
	 * carry them.
	 */
	public PelvarioResponse addDynamicField(DynamicField d_field);
	public PelvarioResponse addDynamicFields(List<DynamicField> d_field);
	
	// End-of-play events (event logs)
	public void sendVideoRawdata(int video_time, int times_pause, int times_rewind, int times_forward, int times_replay); 	// Video
	/**
	 * Unlike the setup and event calls, these end-of-play reports, together with the cleanup and
	 * lifecycle calls, return void. The caller gets no PelvarioResponse to check for them.
	 */
	public void sendEbookRawData(int pages_read, boolean read_with_text, boolean read_to_me); 						// Ebook
	/**
	 * sendGameRawData takes no arguments, unlike the video and ebook reports.
	 */
	public void sendGameRawData();																							// Game

	// Others
	public void clearReceivers();

	public void restartRawdata();

	//Lifecycle
	public void onPausePelvario();
	/**
	 * onPausePelvario and onResumePelvario are named after the Activity lifecycle but take no
	 * Activity or Context.
	 */
	public void onResumePelvario();
}
