package com.pelvario.android.sdk.constants;

/**
 * The API call a queued request belongs to. The queue stores the name and reads it back with
 * valueOf to choose the SDK callback for the answer.
 */
public enum PelvarioQueueMethods {
	/**
	 * Renaming or removing a constant makes valueOf throw on rows already stored under the old
	 * name.
	 */
	ContentAppByUUID,
	PlayerByUUID,
	TutorByID,
	CreateGameplay,
	CloseGameplay,
	SendVideoRawdata,
	SendEbookRawdata,
	SendGameRawdata,
	Login,
	Logout,
	RefreshPlayers,
	NewPlayer,
	NewAnonymousPlayer
}
