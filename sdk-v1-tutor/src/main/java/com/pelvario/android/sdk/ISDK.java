/*
 * Declares the calls a host app makes on the SDK: setting device size, credentials, callback
 * handler and content and player UUIDs; creating, listing and selecting players; opening and
 * closing a gameplay; logging in and out; reporting interaction events; and sending video, ebook
 * and game rawdata. Many event calls come as overload families that differ only in which optional
 * pieces they take: a result string, drop coordinates or a list of DynamicField.
 */
package com.pelvario.android.sdk;

import android.app.Activity;

import java.util.List;

/**
 * Public surface of the SDK. The data-analysis calls return an PelvarioResponse; the setup,
 * player, session and rawdata calls return nothing.
 */
public interface ISDK {
	public void setDeviceInfo(int width, int height);
	public void setDeveloperCredentials(String developerApiKey, String developerKey);
	public void setDeveloperHandler(PelvarioAsyncResponseHandler developerCallbackHandler);
	public void setPlayerUUID(String playerUUID);
	public void setContentUUID(String UUID);
	public void setContentAppUUID(String UUID);
	/**
	 * Returns void, so any player UUID it obtains is not handed back through this call.
	 */
	public void getPlayerUUIDFromApp();
	public Boolean returnToPelvarioApp(Activity activity);
	
	/**
	 * Each player-creation call has a second form that adds a playerCode string; none of them
	 * returns a value.
	 */
	public void newPlayer(String playerName, int avatarOwnId);
	public void newPlayer(String playerName, int avatarOwnId, String playerCode);
	public void newAnonymousPlayer(String playerName, int avatarOwnId);
	public void newAnonymousPlayer(String playerName, int avatarOwnId,String playerCode);

	public void refreshPlayerList();
	/**
	 * The list comes back directly here, while refreshPlayerList returns nothing.
	 */
	public List<Player> getPlayerList();
	public Player getSelectedPlayer();
	/**
	 * IllegalArgumentException is unchecked, so declaring it only documents the signature; callers
	 * are not forced to catch it.
	 */
	public void selectPlayer(String playerUuid) throws IllegalArgumentException;

	/**
	 * A gameplay can be opened with or without a description string.
	 */
	public void createGameplay(String description);
	public void createGameplay();
	public void closeGameplay();
		
	public void login(String user, String password);
	public void logout();
	
	//Data Analysis calls
	public PelvarioResponse startPlaying();
	public PelvarioResponse setSuccesses(int success);
	public PelvarioResponse setFailures(int failures);
	public PelvarioResponse addElement(Element element);
	public PelvarioResponse addElements(List<Element> elements);
	public PelvarioResponse addSound(Sound sound);
	public PelvarioResponse addSounds(List<Sound> sounds);
	
	public PelvarioResponse addFixedAnimation(Animation animation);
	public PelvarioResponse addFixedAnimations(List<Animation> animations);
	/**
	 * The three endAnimation forms below take the same uuid and drop first the result string, then
	 * the position list.
	 */
	public PelvarioResponse startAnimation(String uuid, List<Integer> position, String name);
	public PelvarioResponse endAnimation(String uuid, String result, List<Integer> position);
	public PelvarioResponse endAnimation(String uuid, List<Integer> position);
	public PelvarioResponse endAnimation(String uuid);
	
	public PelvarioResponse setTarget(Target target);
	public PelvarioResponse setTargets(List<Target> targets);
	public PelvarioResponse setEvaluate(List<String> answers);
	/**
	 * The four tapOnObjects forms identify the object by uuid and combine an optional result
	 * string with an optional list of DynamicField.
	 */
	public PelvarioResponse tapOnObjects(String uuid, String evaluate);
	public PelvarioResponse tapOnObjects(String uuid, String evaluate, String result);
	public PelvarioResponse tapOnObjects(String uuid, String evaluate, List<DynamicField> dynamicFields);
	public PelvarioResponse tapOnObjects(String uuid, String evaluate, String result, List<DynamicField> dynamicFields);
	

	/**
	 * These have the same shape as tapOnObjects, but take a position list in place of an object
	 * uuid.
	 */
	public PelvarioResponse tapNoObjects(List<Integer> position, String evaluate);
	public PelvarioResponse tapNoObjects(List<Integer> position, String evaluate, String result);
	public PelvarioResponse tapNoObjects(List<Integer> position, String evaluate,  List<DynamicField> dynamicFields);
	public PelvarioResponse tapNoObjects(List<Integer> position, String evaluate, String result, List<DynamicField> dynamicFields);

	public PelvarioResponse startDragging(String uuid, List<Integer> position);
	/**
	 * The eight finishDragging forms are every combination of three optional parts (result, the
	 * x/y pair, dynamicFields): 2 × 2 × 2 = 8.
	 */
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, String result);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, int x, int y);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, String result, int x, int y);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, List<DynamicField> dynamicFields);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, String result, List<DynamicField> dynamicFields);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, int x, int y, List<DynamicField> dynamicFields);
	public PelvarioResponse finishDragging(List<Integer> position, String evaluate, String result, int x, int y, List<DynamicField> dynamicFields);

	//Dynamic fields carry extra data.
	public PelvarioResponse addDynamicField(DynamicField dynamicField);
	public PelvarioResponse addDynamicFields(List<DynamicField> dynamicFields);

	//RawData calls
	public void sendVideoRawdata(int videoId, int elapsedTime, int duration, int width, int height);
	public void sendEbookRawData(int pageId, boolean next, boolean lastPage);
	public void sendGameRawData();
	public void restartRawdata();



}
