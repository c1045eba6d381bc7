package com.pelvario.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.constants.DefaultValues;
import com.pelvario.android.sdk.constants.PelvarioQueueMethods;
import com.pelvario.android.sdk.constants.InteractionType;
import com.pelvario.android.sdk.dynamicfields.DynamicField;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.goals.Goal;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pelvario_SDK implements ISDK{
	
	// Class constants
	private final static String LOG_TAG="PelvarioSDK";	// LogCat Tag
	private final static String PELVARIO_RECEIVER = "com.pelvario.android.sdk.ReceivePlayer";
	private final static String INFANTIUMAPP_RECEIVER = "com.xamarin.ServicePelvario";
	
	private final Locale LOC_ENG = Locale.ENGLISH;
	
	// API Details
	private String api_user;
	private String api_key;
	private String PROTOCOL = "https://";
	private String DOMAIN = ".pelvario.com";
	private String API_VERSION = "/api/v1/";
	private String BASIC_PLAYER = "player/";
	private String BASIC_TUTOR = "tutor/";
	private String BASIC_CONTENTAPP = "contentapp/";
	private String UUID_GAMEPLAY = "gameplay/uuid/";
	private String BASIC_RAWDATA = "rawdata/";
	
	// Internal variables
	String content_uuid = null;
	String contentapp_uuid = null;
	String subcontent_uuid = null;
	String gameplay_uuid = null;
	String gameplay_ebook_uuid = null;
	int contentapp_id; 
	int gameplay_id = -1;
	int gameplay_ebook_id = -1;
	int device_width;
	int device_height;
	FullPlayer fplayer = new FullPlayer();
	FullTutor tutor = new FullTutor();
	
	// default player_uuid for VSDK
	private final String defaultPlayerUUID = "728bd4a018454777ba2e01a504ab7ad7";
	
	Rawdata rawdata;
	RawdataVars rawdataVars;
	Rawdata rawdata_ebook;
	RawdataVars rawdataVars_ebook;
	private Queue queue;
	private PelvarioAsyncResponseHandler staticResponseHandler = new PelvarioAsyncResponseHandler();

	// Receiving Context of the activity calling the constructor
	private Context context;
	
	// Receiver and IntentFilter for the Player in the API
	private ReceivePlayer receiver = null;
	private Boolean isReceiverRegistered = false;
	Timer timer = new Timer();
	private final int timeoutTimer = 10000; // in milliseconds - 10 seconds
	
	// Handler used as timeout in case the PelvarioApp does not respond with the player_uuid
	private Handler receiverHandler = new Handler();
    private Runnable receiverRunnable = new Runnable(){
        public void run() {
        	// Still holding the default UUID means no player UUID arrived before the timeout, so
        	// the SDK proceeds with the default one and reports success to the developer handler.
        	if (fplayer.getPlayer_uuid() == defaultPlayerUUID){
	        	Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");
	        	// Set default player_uuid
	        	fplayer.setPlayer_uuid(defaultPlayerUUID);
	        	// Onsuccess Player
	        	staticResponseHandler.onSuccessGetPlayerByUUID();
			}
			else{
				Log.d(LOG_TAG, "Timeout of the Receiver, but player was already set.");
			}
        }
    };
	
	/**
	 * Creates new Rawdata's object.
	 * Initializes RawdataVars.
	 * Resets StartPlaying.
	 * Creates a Queue object, ready to receive messages.
	 */
	public Pelvario_SDK(Context con){
		// The same version string is written into every new Rawdata and into the video rawdata, so
		// all of them must be kept in step.
		rawdata = new Rawdata("2.2.2");
		rawdataVars = new RawdataVars();
		resetStartPlaying();
        queue = new Queue(con, this);
        context = con;

        // Default handler until the developer sets one
        staticResponseHandler = new PelvarioAsyncResponseHandler();
		
	}

	/**
	 * Stops the Queue Service.
	 * Unregisters PelvarioApp's receiver to get the player UUID
	 * Ends the Android Runnable used with Handler to handle the timeout of the receiver
	 */
	public void onPausePelvario(){
		Log.i(LOG_TAG, "--- Paused PelvarioSDK ---");
		
		// The flag guards unregisterReceiver, which throws when called for a receiver that is not
		// registered.
		if (isReceiverRegistered){
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		isReceiverRegistered = false;
		receiverHandler.removeCallbacks(receiverRunnable);
		// Call the onSuspend to stop and finish the internal activity of sending messages
		queue.onSuspend();
	}
	
	/**
	 * Calls the Queue Service method.
	 * Registers PelvarioApp's receiver.
	 * Creates and launches a Android Runnable to handle the timeout of the receiver, used with Handler.
	 */
	public void onResumePelvario(){
		Log.i(LOG_TAG, "--- Resumed PelvarioSDK ---");
		
		if (Conf.SERVER == "beta"){
			Log.i(LOG_TAG, "--- Development Servers ---");
		}
		if (Conf.SERVER == "api"){
			Log.i(LOG_TAG, "--- Production Servers ---");
		}
		
        // Unregister any possible previously existing receiver
        if (receiver != null){
            if (isReceiverRegistered)
                context.unregisterReceiver(receiver);
        }
        // Creation of the receiver to obtain the player's uuid from PelvarioApp
        receiver = new ReceivePlayer();
    	IntentFilter filter = new IntentFilter(PELVARIO_RECEIVER);
    	context.registerReceiver(receiver, filter);
    	isReceiverRegistered = true;
        
        // Start retrieval operation of player_uuid from PelvarioApp
        if (receiverHandler != null){
        	// With automatic resume and pause turned off, the caller must start the player lookup
        	// itself through getPlayerUUIDFromApp.
        	if (!Conf.resumeAndPauseDeactivated){
		        getPlayerUUIDFromApp();
        	}
		}
        queue.onResume();
	}

	/**
	 * Releases the receivers so they are not attached anymore.
	 * Only works when Conf.resumeAndPauseDeactivated is set to true.
	 */
	public void clearReceivers(){
		// Clearing the receivers is only allowed in the manual mode; in automatic mode
		// onPausePelvario does this work.
		if (Conf.resumeAndPauseDeactivated){
			Log.i(LOG_TAG, "--- PelvarioSDK Receivers cleared ---");
			
			if (isReceiverRegistered){
				context.unregisterReceiver(receiver);
			}
			receiver = null;
			isReceiverRegistered = false;
			receiverHandler.removeCallbacks(receiverRunnable);
		}
		else{
			Log.e(LOG_TAG, "--- Clear Receivers deactivated ---");
		}
		
	}
	
	/**
	 * Creates the complete url including the userapi name and apikey.
	 * 
	 * @param resourceURL
	 *            The desired url.
	 * @return The url with the params.
	 */
	private String createAPIURL(String resourceURL) {
		// Builds PROTOCOL + Conf.SERVER + DOMAIN + API_VERSION + resource, then the credentials;
		// for example a resource of "player/?player_uuid=X" gets "&" and a bare "tutor/5" gets "?"
		// before api_username.
		String full_URL = PROTOCOL + Conf.SERVER + DOMAIN + API_VERSION
				+ resourceURL;

		if (full_URL.contains("?")) {
			full_URL += "&";
		} else {
			full_URL += "?";
		}
		full_URL += "api_username=" + api_user + "&api_key=" + api_key;

		// The contentapp_uuid is appended only once it has been set, so requests built earlier do
		// not carry it.
		if (contentapp_uuid != null) {
			full_URL += "&contentapp_uuid=" + contentapp_uuid;
		}
		return full_URL;
	}
	
	/**
	 * Sets the new param to the JSONObject.
	 * 
	 * @param json
	 * 				JSONObject to modify.
	 * @param key
	 * 				Identifier of the param.
	 * @param param
	 * 				New param.
	 * @return The JSONObject with the new param.
	 * @throws JSONException
	 */
	private JSONObject jsonPutParam(JSONObject json, String key, String param)
			throws JSONException {
		// A null param is stored as JSONObject.NULL so the key is still written, because put with
		// a null value removes the key.
		if (param != null)
			return json.put(key, param);
		else
			return json.put(key, JSONObject.NULL);

	}
	
	/**
	 * Saves a GET Message in the Queue with the given Http url, and notifies
	 * waiting threads asking for the lock on the queue.
	 * 
	 * @param url The complete http url to send.
	 * @param queueMethod PelvarioQueueMethod called by the GET request.
	 */
	void sendApiGetMessage(String url, PelvarioQueueMethods queueMethod) {
		// Requests are stored in the queue first and sent later; AquireQueueAccess wakes the
		// sender after the message has been saved.
		queue.save(url, "GET", "", queueMethod);
		queue.AquireQueueAccess();
	}
	
	/**
	 * Directly sends a GET Message using the url in the QueuedObject
	 * 
	 * @param qObj
	 * 				QueuedObject with the message parameters.
	 * @param responseHandler
	 * 				Response Handler to capture the success, failure or exception response.
	 */
	void sendApiGetMessage(QueuedObject qObj, JsonHttpResponseHandler responseHandler){
		// This overload sends at once, bypassing the queue, and is used by the queue to deliver a
		// stored message.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(null, qObj.getUrl(), responseHandler);
	}

	/**
	 * Saves a POST message in the Queue with the given Http url and a JSON
	 * object as string. The message is saved in the Queue in order to be
	 * sent. Notifies the waiting threads asking for the lock on the queue.
	 * 
	 * @param url
	 *            The http url to send.
	 * @param data
	 *            The JSONObject as a string to send with the request.
	 * @param queueMethod
	 * 			  PelvarioQueueMethod called by the POST request.
	 */
	void sendApiPostMessage(String url, String data, PelvarioQueueMethods queueMethod) {
		queue.save(url, "POST", data, queueMethod);
		queue.AquireQueueAccess();
	}

	/**
	 * Saves a POST message in the Queue with the given Http url and a JSON
	 * object as string. The message is saved in the Queue in order to be
	 * sent. Notifies the waiting threads asking for the lock on the queue.
	 * 
	 * @param url
	 *            The http url to send.
	 * @param data
	 *            The JSONObject as a string to send with the request.
	 * @param async
	 *            Not used.
	 * @param queueMethod
	 * 			  PelvarioQueueMethod called by the POST request.
	 */
	void sendApiPostMessage(String url, String data, Boolean async, PelvarioQueueMethods queueMethod) {
		queue.save(url, "POST", data, queueMethod);
		queue.AquireQueueAccess();
	}

	/**
	 * Saves a POST message in the Queue with the given Http url, and
	 * notifies the waiting threads asking for the lock on the queue.
	 * 
	 * @param url
	 *            The http url to send.
	 * @param queueMethod
	 * 			  PelvarioQueueMethod called by the POST request.
	 */
	void sendApiPostMessage(String url, PelvarioQueueMethods queueMethod) {
		queue.save(url, "POST", "", queueMethod);
		queue.AquireQueueAccess();
	}
	
	/**
	 * Directly sends a POST Message using the url in the QueuedObject
	 * 
	 * @param qObj
	 * 				QueuedObject with the message parameters.
	 * @param responseHandler
	 * 				Response Handler to capture the success, failure or exception response.
	 */
	void sendApiPostMessage(QueuedObject qObj, JsonHttpResponseHandler responseHandler) {
		ByteArrayEntity entity = null;
		Boolean empty_content = true;
		// A null or empty request body is sent as a POST with no entity; otherwise the body is
		// sent as application/json.
		if (qObj.getRequest() != null && qObj.getRequest().length() > 0){
			try {
				if (Conf.D)
					Log.v(LOG_TAG, "Preparing the content for the POST request.");
				entity = new ByteArrayEntity(qObj.getRequest().getBytes("UTF-8"));
				empty_content = false;
			} catch (UnsupportedEncodingException uee) {
				Log.w(LOG_TAG,"Exception when retrieving message content from the queue.");
			}
		}

		AsyncHttpClient client = new AsyncHttpClient();
		if (empty_content){
			if (Conf.D)
				Log.v(LOG_TAG, "Sending POST request - Type A.");
			client.post(qObj.getUrl(), responseHandler);
		}
		else{
			if (Conf.D)
				Log.v(LOG_TAG, "Sending POST request - Type B.");
			client.post(null, qObj.getUrl(), entity, "application/json", responseHandler);
		}
	}
	
	/**
	 * Tries three launcher packages in turn; a missing package gives a null intent, which makes
	 * startActivity throw and moves on to the next one.
	 */
	public Boolean returnToPelvarioApp(Activity activ){
		// Try and return to the Pelvario App (tel)
		Intent LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.telefonica");
		try{
			activ.startActivity(LaunchIntent);
			if (Conf.D)
				Log.i(LOG_TAG, "Launching the Pelvario App (tel)");
			return true;
		} catch (Exception e) {
			// Try and return to the Pelvario App (mono)
			LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("pelvario.Monodroid");
			try{
				activ.startActivity(LaunchIntent);
				if (Conf.D)
					Log.i(LOG_TAG, "Launching the Pelvario App (mono)");
				return true;
			}
			catch (Exception e2) {
				// Try and return to the Pelvario App (inf)
				LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.pelvario");
				try{
					activ.startActivity(LaunchIntent);
					if (Conf.D)
						Log.i(LOG_TAG, "Launching the Pelvario App (inf)");
					return true;
				}
				catch (Exception e3) {
					// Could not return to the Pelvario App
					if (Conf.D)
						Log.i(LOG_TAG, "Pelvario App couldn't be launched. Minimizing the current App.");
					// If none of the apps can be launched, the current task is sent to the
					// background and false is returned.
					activ.moveTaskToBack(true);
					return false;
				}
			}
		}
	}
	
	/**
	 * Truncates the queue database. Only active in debug mode.
	 */
	public void disposeDB(){
		if (Conf.D)
			queue.truncateDataBase();
		if (Conf.D)
			Log.d(LOG_TAG, "-- DB Cleaned --");
	}

	/**
	 * Validates whether a uuid is valid or not.
	 * 
	 * @param uuid_string
	 *            Uuid to validate.
	 * @return true if valid uuids, false otherwise.
	 */
	private Boolean is_uuid_valid(String uuid_string) {
		// Accepts exactly 32 lowercase hex digits with no dashes; uppercase or dashed UUIDs are
		// rejected.
		if ((uuid_string == null) || (uuid_string.length() != 32)) {
			return false;
		} else {
			if (uuid_string.matches("[0-9a-f]{32}")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Sets the device's width and height.
	 * Can not be 0 nor negative.
	 * 
	 * @param w The device's width.
	 * @param h The device's height.
	 * @throws IllegalArgumentException
	 */
	public void setDeviceInfo(int w, int h)
			throws IllegalArgumentException {
		// Both dimensions must be positive; they are later used as the upper bounds for element
		// sizes and are required by sendVideoRawdata.
		if (h <= 0 || w <= 0)
			throw new IllegalArgumentException("Error: Device dimensions cannot be negative or 0.");
		else {
			device_height = h;
			device_width = w;
			rawdata.setH(h);
			rawdata.setW(w);
			if (Conf.D)
				Log.d(LOG_TAG, "-- Device info set. W: " + rawdata.getW() + " - H: " + rawdata.getH() + " --");
		}
	}
	
	/**
	 * Sets the Developer's credentials.
	 * 
	 * @param api_user
	 *            The Developer's api user.
	 * @param api_key
	 *            The Developer's api key.
	 */
	public void setDeveloperCredentials(String api_user, String api_key) {
		this.api_user = api_user;
		this.api_key = api_key;
		if (Conf.D)
			Log.d(LOG_TAG, "-- Api username "+this.api_user+" and api_key "+this.api_key.substring(0, 5)+"... --");
	}
	
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
		staticResponseHandler = handler;
		
		if (staticResponseHandler != null){
			if (Conf.D)
				Log.d(LOG_TAG, "-- Handler correctly set --");
		}
	}
	
	// Method onSuccesGetContentAppByUUID
	void onSuccesGetContentAppByUUID(int statusCode, JSONObject json){
		
		try {
			JSONArray objects_array = json.getJSONArray("objects");
			if (objects_array.length() > 0) {
				JSONObject contentapp_json = objects_array.getJSONObject(0);
				contentapp_id = contentapp_json.getInt("id");
				Log.d(LOG_TAG, "--- ContentApp found ---");
				staticResponseHandler.onSuccessContentApp();
			}
			else{
				String message = "--- ContentApp Not found ---";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureContentApp(message);
			}
		} catch (JSONException e) {
			String message = "JSONError when parsing the content app.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureContentApp(message);
		}
	}
		
	// Method onFailureGetContentAppByUUID
	void onFailureGetContentAppByUUID(Throwable error, JSONObject content){
		String message = "";
		try{
			// A failure that is not an HttpResponseException makes the cast throw, which falls
			// through to the generic connection message.
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 401: {
					message = "Error GetContentAppByUUID: The api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error GetContentAppByUUID: Most likely wrote a wrong URL.";
					break;
				}
				case 404: {
					message = "Error GetContentAppByUUID: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error GetContentAppByUUID: Please, try again later.";
					break;
				}
				default: {
					message = "Error GetContentAppByUUID: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error GetContentAppByUUID: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureContentApp(message);
	}
	
	/**
	 * Method called to retrieve the ContentApp __id__ to use it in the gameplay creation.
	 * Stores only the ContentApp id, not the ContentApp object.
	 * 
	 * @param contentapp_uuid 
	 * 		  uuid of the ContentApp object.
	 */
	private void getContentAppByUUID(String contentapp_uuid) {
		// The parameter is not used; the ContentApp is looked up through the contentapp_uuid that
		// createAPIURL appends, so the field must be set before this call.
		sendApiGetMessage(createAPIURL(BASIC_CONTENTAPP), PelvarioQueueMethods.ContentAppByUUID);
	}
	
	public PelvarioResponse setContentAppUUID(String _contentapp_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// 1. Check is valid uuid
		if (!is_uuid_valid(_contentapp_uuid)) {
			Log.e(LOG_TAG, "Invalid ContentApp UUID: '" + _contentapp_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		// 2. Set the ContentApp UUID
		else {
			Log.i(LOG_TAG, "ContentApp UUID set: '" + _contentapp_uuid.substring(0, 4) + "...'");
			// The field is set before the lookup because the lookup URL reads it from the field.
			contentapp_uuid = _contentapp_uuid;
			// 3. Capture ContentApp to get its id
			getContentAppByUUID(contentapp_uuid);
		}

		// 4. Return response
		return response;
	}

	public PelvarioResponse setSubContentUUID(String _subcontent_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// 1. Check is valid uuid
		if (!is_uuid_valid(_subcontent_uuid)) {
			Log.e(LOG_TAG, "Invalid SubContent UUID: '" + _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		// 2. Set the SubContent UUID
		else {
			Log.i(LOG_TAG, "SubContent UUID set: '" + _subcontent_uuid.substring(0, 4) + "...'");
			subcontent_uuid = _subcontent_uuid;
		}

		// 3. Return response
		return response;
	}

	public PelvarioResponse setContentUUID(String _content_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// 1. Check is valid uuid
		if (!is_uuid_valid(_content_uuid)) {
			Log.e(LOG_TAG, "Invalid Content UUID: '" + _content_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		// 2. Set the Content UUID
		else {
			Log.i(LOG_TAG, "Content UUID set: '" + _content_uuid.substring(0, 4) + "...'");
			content_uuid = _content_uuid;
		}

		// 3. Return response
		return response;
	}

	// Method onSuccessGetPlayerByUUID
	void onSuccessGetPlayerByUUID(int statusCode, JSONObject content){

		try {
			JSONArray objects_array = content.getJSONArray("objects");
			if (objects_array.length() == 0) {
				String message = "No player could be found with uuid: " + fplayer.getPlayer_uuid();
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureGetPlayerByUUID(message);
			} else {
				JSONObject player_json = objects_array.getJSONObject(0);
				fplayer.setPlayer_id(player_json.getInt("id"));
				fplayer.setNickname(player_json.get("nickname").toString());
				fplayer.setMonths(player_json.getInt("months"));
				fplayer.setPlayer_uuid(player_json.get("player_uuid").toString());
				fplayer.setSex(player_json.getString("sex"));
				// The tutor is given as a resource path, and its id is taken from the last
				// segment; for "/api/v1/tutor/42" this gives 42. A path ending in "/" yields an
				// empty last segment and parseInt throws.
				String[] tut = player_json.get("tutor").toString().split("/");
				fplayer.setTutor_id(Integer.parseInt(tut[tut.length - 1]));

				// Success is reported to the developer only after the tutor request also succeeds,
				// in onSuccessGetTutorById.
				getTutorById(fplayer.tutor_id);
			}
		} catch (JSONException e) {
			String message = "JSONError when parsing player '" + fplayer.getPlayer_uuid() + "'";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}

	// Method onFailureGetPlayerByUUID
	void onFailureGetPlayerByUUID(Throwable error, JSONObject content) {
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 401: {
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: The api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: The nickname of the player already exists for the given parent/teacher";
					break;
				}
				case 404: {
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: Wrong URL";
					break;
				}
				case 500: {
					message = "Internal '" + httpError.getStatusCode() + "' Error GetPlayerByUUID: Please, try again later.";
					break;
				}
				default: {
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: Could not excecute the request. Please, try again later.";
					break;
				}
				
			}		
		}catch(Exception e){
			message = "Error GetPlayerByUUID: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}
	
	// Method onFailureGetPlayerByUUID called with no parameters
	void onFailureGetPlayerByUUID(){
		String message = "Failed to get the player '" + fplayer.getPlayer_uuid() + "' from the Pelvario API.";
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}

	/**
	 * Method called to retrieve the Player used in the gameplay.
	 * Stores the player's uuid and requests the player from the API.
	 * 
	 * @param player_uuid
	 *            uuid of the player object.
	 */
	private void getPlayerByUUID(String player_uuid) {

		String PlayerURL = BASIC_PLAYER + "?player_uuid=" + player_uuid;
		fplayer.setPlayer_uuid(player_uuid);
		
		if (Conf.D)
			Log.i(LOG_TAG, "Entered setPlayerUUID: "+fplayer.getPlayer_uuid().substring(0, 5)+"...");

		sendApiGetMessage(createAPIURL(PlayerURL), PelvarioQueueMethods.PlayerByUUID);
	}
	
	public PelvarioResponse setPlayerUUID(String _player_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;

		// 1. Check is valid uuid
		if (!is_uuid_valid(_player_uuid)) {
			Log.e(LOG_TAG, "Invalid Player UUID: '" + _player_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		// 2. Set the player
		else {
			// Cancel the timeout clause in waiting for receiver's obtained player_uuid
			receiverHandler.removeCallbacks(receiverRunnable);
			// The default UUID is not looked up on the server; the timeout is still cancelled so
			// receiverRunnable will not fire.
			if (!defaultPlayerUUID.equals(_player_uuid))
				getPlayerByUUID(_player_uuid);
		}

		// 3. Return response
		return response;
	}
	
	public void getPlayerUUIDFromApp(){
		// Before setting the Handler to capture the initial player_uuid, set the default player_uuid to the VSDK to use in case there's no communication with the PelvarioApp.
		if (fplayer.getPlayer_uuid() == null)
				fplayer.setPlayer_uuid(defaultPlayerUUID);
		// With automatic resume and pause turned off, the receiver would not be registered yet, so
		// it is registered here before the service is asked for the player UUID.
		if(Conf.resumeAndPauseDeactivated)
			onResumePelvario();
		// Set the Runnable to wait for the timeout of obtaining the player_uuid from the PelvarioApp
		receiverHandler.removeCallbacks(receiverRunnable);
    	// The timeout runnable is removed before it is posted so that repeated calls keep a single
    	// pending timeout of timeoutTimer milliseconds.
    	receiverHandler.postDelayed(receiverRunnable, timeoutTimer);
        
        Intent intent = new Intent(INFANTIUMAPP_RECEIVER);
		intent.putExtra("BroadCastToPelvario", PELVARIO_RECEIVER);
		// The extra tells the service which broadcast action to reply on; it must match the filter
		// registered in onResumePelvario. The App's service is named explicitly.
		ResolveInfo app = context.getPackageManager().resolveService(intent, 0);
		if (app != null) {
			intent.setClassName(app.serviceInfo.packageName, app.serviceInfo.name);
			context.startService(intent);
		}
		if (Conf.D)
			Log.i(LOG_TAG, "Entered the getPlayerUUIDFromApp func. Waiting for reply.");
	}

	// Method onSuccessGetTutorById
	void onSuccessGetTutorById(int statusCode, JSONObject content){
		try {
			tutor.setTutor_id(content.getInt("id"));
			tutor.setSex(content.get("sex").toString());
			tutor.setTutor_uuid(content.get("userprofile_uuid").toString());
			
			// The player lookup is considered finished only after the tutor is parsed, so the
			// player success callback is sent from here.
			staticResponseHandler.onSuccessGetPlayerByUUID();

		} catch (JSONException e) {
			String message = "JSONError when parsing tutor.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}
	
	// Method onFailureGetTutorById
	void onFailureGetTutorById(Throwable error, JSONObject content){
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 401: {
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: The api username or api_key may be incorrect.";
					break;
				}
				case 404: {
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: Wrong URL. Tutor not obtained.";
					break;
				}
				case 500: {
					message = "Internal '" + httpError.getStatusCode() + "' Error GetTutorById: Please, try again later.";
					break;
				}
				default:
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: Could not excecute the request. Please, try again later.";
					break;
			}		
		}catch(Exception e){
			message = "Error GetTutorById: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}

	/**
	 * Method called to retrieve the Tutor that performing the gameplay.
	 * 
	 * @param tutorID
	 *            Identifier of the tutor object.
	 */
	private void getTutorById(int tutorID) {
		String TutorURL = BASIC_TUTOR + tutorID;
		sendApiGetMessage(createAPIURL(TutorURL), PelvarioQueueMethods.TutorByID);
	}
	
	void onSuccessCreateFinalGameplay(int statusCode, JSONObject content){
		try {
			// Only the numeric id is kept; the UUID was already set locally when the request was
			// built.
			gameplay_id = content.getInt("id");
		} catch (JSONException e) {
			staticResponseHandler.onFailureCreateGameplay(
					"JSON Exception. PlayerID: " + fplayer.player_id
							+ " . ContentAppId: " + contentapp_id);
			restartGameplay();
			return;
		}
		staticResponseHandler.onSuccessCreateGameplay();
	}
	
	void onFailureCreateFinalGameplay(Throwable error, JSONObject content){
		String message = "";
		// The gameplay state is reset before the error is read, so a failed creation never
		// leaves a half-open gameplay.
		restartGameplay();
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 401: {
					message = "Error CreateGameplay: The api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error CreateGameplay: Most likely wrote a wrong URL.";
					break;
				}
				case 404: {
					message = "Error CreateGameplay: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error CreateGameplay: Please, try again later.";
					break;
				}
				default: {
					message = "Error CreateGameplay: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error CreateGameplay: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureCreateGameplay(message);
	}

	/**
	 * Method called to create the gameplay.
	 * The ___contentapp_uuid___, ___player_uuid___, ___is_playing___, ___gameplay_uuid___
	 * and, if a gameplay was already open, ___parent_gp___ are stored in a JSON as the request.
	 */
	private void createFinalGameplay() {
		String player_uuid = fplayer.getPlayer_uuid();
		JSONObject json = new JSONObject();
		try {
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("player_uuid", player_uuid);
			json.put("is_playing", true);
			// When a gameplay is already open, its id, UUID and rawdata are parked in the ebook
			// fields and the new gameplay gets empty rawdata; restartGameplay later restores the
			// parked values so the outer gameplay resumes after the inner one closes.
			if (gameplay_uuid != null){
				if (Conf.D)
					Log.i(LOG_TAG, "--- Stored previously existing Ebook Gameplay ---");
				json.put("parent_gp", gameplay_uuid);
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;
				rawdata = new Rawdata("2.2.2");
				rawdataVars = new RawdataVars();
			}
			// Each new gameplay gets a fresh random UUID with the dashes stripped, giving the 32
			// lowercase hex characters that is_uuid_valid accepts; for example "3f2a...-..."
			// becomes a single 32-character string.
			gameplay_uuid = UUID.randomUUID().toString().replace("-", "");
			json.put("gameplay_uuid", gameplay_uuid);
			if (Conf.D)
				Log.i(LOG_TAG, "--- Creating new Gameplay " + " " + gameplay_uuid + " ---");

			// Backslashes are removed from the serialized JSON before queuing, so any escaped
			// character in the values loses its escape in the body that is sent.
			String data = json.toString().replace("\\", "");
			sendApiPostMessage(createAPIURL(UUID_GAMEPLAY),	data, PelvarioQueueMethods.CreateGameplay);
			// This block runs after the request is queued and only when a server id was already
			// received, so the same parking of the current gameplay can happen in addition to the
			// one above.
			if (gameplay_id != -1){
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;
				rawdata = new Rawdata("2.2.2");
				rawdataVars = new RawdataVars();
			}
		} catch (Exception e) {
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: "
					+ fplayer.getPlayer_uuid() + " . ContentAppId: " + contentapp_uuid);
		}
	}
	
	public PelvarioResponse createGameplay(String _subcontent_uuid) {

		PelvarioResponse response = PelvarioResponse.Valid;

		// 0. Check is valid subcontent uuid
		if (!is_uuid_valid(_subcontent_uuid)) {
			staticResponseHandler.onFailureCreateGameplay("Error: Invalid SubContent UUID: '"
							+ _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
			Log.e(LOG_TAG, "Create Gameplay: Invalid SubContent UUID: '"
							+ _subcontent_uuid + "'");
		} 
		// 1. Check the value of player_uuid
		else if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
		}
		// 2. Check Gameplay status
		else if (gameplay_uuid != null) {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '" + gameplay_uuid + "'");
		}
		// 3. Create Gameplay object
		else {
			subcontent_uuid = _subcontent_uuid;
			Log.i(LOG_TAG, "Create gameplay with subContent UUID: '" + _subcontent_uuid.substring(0, 4) + "...'");

			// Create Gameplay message
			createFinalGameplay();
		}
		// 4. Return response
		return response;
	}

	public PelvarioResponse createGameplay() {
		PelvarioResponse response = PelvarioResponse.Valid;

		// 1. Check the value of player_uuid
		if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
		}
		// 2. Check the value of content_uuid
		else if (content_uuid == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Content UUID not informed yet");
			response = PelvarioResponse.ContentUUIDNotSet;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: ContentUUID not set");
		}
		// 3. Check Gameplay status
		else if (gameplay_uuid != null) {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '" + gameplay_uuid + "'");
		}
		// 4. Create Gameplay object
		else{
			// Create Gameplay message
			createFinalGameplay();
		}
		// 5. Return response
		return response;
	}

	// Method onSuccessCloseGameplay
	void onSuccessCloseGameplay(int statusCode, JSONObject content){
		staticResponseHandler.onSuccessCloseGameplay();
	}
	
	// Method onFailureCloseGameplay
	void onFailureCloseGameplay(Throwable error, JSONObject content){
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 401: {
					message = "Error CloseGameplay: The api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error CloseGameplay: Most likely wrote a wrong URL.";
					break;
				}
				case 404: {
					message = "Error CloseGameplay: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error CloseGameplay: Please, try again later.";
					break;
				}
				default: {
					message = "Error CloseGameplay: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error CloseGameplay: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureCloseGameplay(message);
	}

	public PelvarioResponse closeGameplay() {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureCloseGameplay("Error: Gameplay not created.");
			response = PelvarioResponse.GameplayNotCreated;
			if (Conf.D)
				Log.w(LOG_TAG, "Close Gameplay: Gameplay not created.");
		} 
		else {
			
			String GameplayURI = UUID_GAMEPLAY + "finish/";
			
			JSONObject json = new JSONObject();

			try {
				json.put("gameplay_uuid", gameplay_uuid);
				String data = json.toString().replace("\\", "");

				Log.i(LOG_TAG, "--- Gameplay Closed ---");

				// Send close message
				sendApiPostMessage(createAPIURL(GameplayURI), data, PelvarioQueueMethods.CloseGameplay);

			} catch (JSONException je) {
				staticResponseHandler.onFailureCloseGameplay("JSON Exception. PlayerUUID: " + fplayer.getPlayer_uuid());
			}
		}
		// Restart Gameplay
		restartGameplay();
		return response;
	}
	
	/**
	 * Resets the parameters concerning the current gameplay.
	 * Resets Rawdata an its vars and __StartPlaying__ parameters.
	 * If the closing was for an Ebook's chapter, returns the values previously stored.
	 */
	private void restartGameplay(){
		// SubContent flag
		subcontent_uuid = null;

		// If a parked gameplay exists, closing the current one restores it instead of clearing the
		// state; the parked fields are emptied, so the next close clears the restored gameplay.
		if (gameplay_ebook_uuid != null){
			gameplay_uuid = gameplay_ebook_uuid;
			gameplay_id = gameplay_ebook_id;
			rawdataVars = rawdataVars_ebook;
			rawdata = rawdata_ebook;
			gameplay_ebook_uuid = null;
		}
		else{
			gameplay_uuid = null;
			gameplay_id = -1;
		}
		
		// Reset Rawdata data
		rawdata.resetData();
		// Reset StartPlaying
		resetStartPlaying();
	}

	/**
	 * Computes the elapsed time since startPlaying was called.
	 * 
	 * @return elapsed_time if startPlaying has been called, otherwise return 0.
	 */
	private Long setTimestamp() {
		Long timestamp;
		// Returns the milliseconds since startPlaying; for a start at 1000 and a current time of
		// 4500 this gives 3500, or 0 when startPlaying has not been called.
		if (rawdataVars.startRawdata != DefaultValues.unstarted_rawdata) {
			timestamp = System.currentTimeMillis() - rawdataVars.startRawdata;
		} else {
			timestamp = (long) 0;
		}
		return timestamp;
	}
	
	public PelvarioResponse startPlaying() {

		PelvarioResponse response = PelvarioResponse.Valid;
		
		if (gameplay_uuid == null) {
			Log.e(LOG_TAG, "Started playing without creating GamePlay.");
			response = PelvarioResponse.GameplayNotCreated;
		}
		// set region of interest startRawdata
		rawdataVars.startRawdata = System.currentTimeMillis();

		return response;
	}

	/**
	 * Resets the internal parameters regarding the game rawdata in RawdataVars.
	 */
	private void resetStartPlaying() {
		rawdataVars.element_ids.clear();
		rawdataVars.goal_ids.clear();
		rawdataVars.element_list.clear();
		rawdataVars.goal_list.clear();
		rawdataVars.startRawdata = DefaultValues.unstarted_rawdata;
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
		rawdataVars.element_id = null;
	}
	
	public PelvarioResponse addElement(Element element) {
		PelvarioResponse response = PelvarioResponse.Valid;

		// 0. check null Element
		if (element == null) {
			if (Conf.D)
				Log.e(LOG_TAG, "Added null Element");
			return PelvarioResponse.NullObject;
		}
		// 1. check uniqueness of element_id
		else if (rawdataVars.element_ids.contains(element.get_id())) {
			if (Conf.D)
				Log.w(LOG_TAG, "Repeated element: " + element.get_id());
			return PelvarioResponse.NonUniqueId;
		}
		// 2. check size_info fit in the device dimensions
		if (element.get_size_info() != null) {
			if (element.get_size_info() != null) {
				if (element.get_size_info().getHeight() > device_height || element.get_size_info().getWidth() > device_width) {
					if (Conf.D)
						Log.w(LOG_TAG, "Size over screen limits: " + element.get_id());
					response = PelvarioResponse.InvalidSize;
				}
			}
		}

		// 3. set appears time
		Long appears;
		// Inside addElements every element shares the batch timestamp; a single addElement call
		// uses its own current time.
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add) {
			appears = setTimestamp();
		} else {
			appears = rawdataVars.multipleAddTimestamp;
		}
		element.set_appears(appears);

		// 4. validate_element
		if (!element.validate_element()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid element with id: '" + element.get_id() + "'");
			response = PelvarioResponse.InvalidElement;
		}

		// 5. save id and Element's object
		rawdataVars.element_ids.add(element.get_id());
		rawdataVars.element_list.add(element);

		if (Conf.D)
			Log.i(LOG_TAG, "Added element: '" + element.get_id() + "'");

		return response;
	}
	
	public PelvarioResponse addElements(List<Element> elements) {
		// 0. Check empty
		if (elements.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Elements array");
			return PelvarioResponse.EmptyArray;
		}
		// set timestamp
		rawdataVars.multipleAddTimestamp = setTimestamp();

		for (int i = 0; i < elements.size(); i++) {
			PelvarioResponse res = addElement(elements.get(i));
			// The loop stops at the first non-Valid result, so later elements are not added, and
			// multipleAddTimestamp is reset as at the end of the batch.
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		// purge timestamp
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;

		return PelvarioResponse.Valid;

	}
	
	private JSONObject parseDynamicField(DynamicField d_field) throws JSONException{
		// construct dynamic field object
		JSONObject d_field_object = new JSONObject();
		try{
			d_field_object.put("name", d_field.getName());
			d_field_object.put("t", d_field.getT());
			if (d_field.getValue() != null)
				d_field_object.put("value", d_field.getValue());
			
			JSONArray subfield_objs = new JSONArray();
			// Subfields are converted recursively, so nested fields of any depth end up in the
			// "fields" array, which is empty for a field without subfields.
			for (int i=0; i<d_field.getFields().size(); i++){
				subfield_objs.put(parseDynamicField((DynamicField) d_field.getFields().get(i)));
			}
			d_field_object.put("fields", subfield_objs);
			
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when parsing single dynamic field.");
			throw e;
		}
		return d_field_object;
	}
	
	public PelvarioResponse addDynamicField(DynamicField d_field){
		// 0. Check null DynamicField
		if (d_field == null){
			if (Conf.D)
				Log.w(LOG_TAG, "Null DynamicField");
			return PelvarioResponse.NullObject;
		}
		// 1. Check valid t
		if (!rawdataVars.possibleDynamicFieldTypes.contains(d_field.getT())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid DynamicField type");
			return PelvarioResponse.InvalidType;
		}
		else{
			// 2. Check not empty value if not complex
			List<String> complexDynamicFieldTypes = Arrays.asList("dict","list");
			// Only "dict" and "list" may have a null value; every other type must have one.
			if (!complexDynamicFieldTypes.contains(d_field.getT())){
				if (d_field.getValue() == null){
					if (Conf.D)
						Log.w(LOG_TAG, "DynamicField's Value is null");
					return PelvarioResponse.EmptyField;
				}
			}
			
			try{
				// 3. Parsing DynamicField and subfields and subsubfields and ...
				JSONObject d_field_object = parseDynamicField(d_field);
		
				// 4. Store DynamicField in Rawdata
				rawdata.addDynamicField(d_field_object);
			} catch(JSONException e){
				Log.e(LOG_TAG, "JSONError when adding single dynamic field.");
				return PelvarioResponse.JSONError;
			}			
		}
		
		return PelvarioResponse.Valid;
	}
	
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields){
		// 0. Check empty list
		if (d_fields.isEmpty()){
			if (Conf.D)
				Log.w(LOG_TAG, "Empty DynamicFields array");
			return PelvarioResponse.EmptyArray;
		}
		
		for (int i=0; i<d_fields.size(); i++){
			PelvarioResponse res = addDynamicField(d_fields.get(i));
			if (res != PelvarioResponse.Valid){
				Log.e(LOG_TAG, "Received error when adding single dynamic field from list: "+res);
				return res;
			}
		}
		
		return PelvarioResponse.Valid;
	}
	
	public void restartRawdata(){
		if (Conf.D)
			Log.i(LOG_TAG, "- Restart Rawdata -");
		rawdata.resetData();
		resetStartPlaying();
	}

	/**
	 * Sets the element objects attribute with the correctly parsed and formated
	 * elements.
	 * 
	 * @throws JSONException
	 */
	private void include_elements_in_rawdata() throws JSONException {
		for (Element element : rawdataVars.element_list) {
			rawdata.setElement(element.to_json());
		}
	}
	
	/**
	 * Sets the goal objects attribute with the correctly parsed and formated
	 * goals.
	 * 
	 * @throws JSONException
	 */
	private void include_goals_in_rawdata() throws JSONException {
		for (Goal goal : rawdataVars.goal_list) {
			rawdata.setGoal(goal.get_id(), goal.to_json());
		}
	}

	// Method onSuccesSendVideoRawData
	void onSuccesSendVideoRawData(int statusCode, JSONObject content){
		staticResponseHandler.onSuccessVideoRawData();
	}
	
	// Method onFailureSendVideoRawData
	void onFailureSendVideoRawData(Throwable error, JSONObject content){
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 400: {
					message = "Error SendVideoRawData: "+content;
					break;
				}
				case 401: {
					message = "Error SendVideoRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error SendVideoRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				}
				case 404: {
					message = "Error SendVideoRawData: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error SendVideoRawData: Please, try again later.";
					break;
				}
				default: {
					message = "Error SendVideoRawData: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error SendVideoRawData: " + error.getClass().getName()+" when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureVideoRawData(message);
	}

	public void sendVideoRawdata(int view_time, int pause, int rewind,
			int forward, int replay) {
		// 0. Check valid Dimensions
		if (device_width == 0 || device_height == 0){
			staticResponseHandler.onFailureVideoRawData("Error: The device dimmensions must be setted before calling the sendVideoRawdata.");
			return;
		}
		// 1. Check content_uuid
		else if (content_uuid == null){
			staticResponseHandler.onFailureVideoRawData("Error: The content uuid is not valid.");
			return;
		}
		// 2. Check player_uuid
		else if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureVideoRawData("Error: The player is not selected yet.");
			return;
		}
		// 3. Validate params
		// Check negative times
		if (view_time < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The view_time cannot be negative");
			return;
		}
		if (pause < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The pause cannot be negative");
			return;
		}
		if (rewind < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The rewind cannot be negative");
			return;
		}
		if (forward < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The forward cannot be negative");
			return;
		}
		if (replay < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The replay cannot be negative");
			return;
		}

		// Create the rawdata
		JSONObject json = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONObject device = new JSONObject();
		
		try {
			device.put("w", device_width);
			device.put("h", device_height);

			jsonData.put("version", "2.2.2");
			jsonData.put("view_time", view_time);
			jsonData.put("pause", pause);
			jsonData.put("rewind", rewind);
			jsonData.put("forward", forward);
			jsonData.put("replay", replay);
			jsonData.put("device", device);

			json.put("player_uuid", fplayer.player_uuid);
			json.put("content_uuid", content_uuid);
			json.put("content_subtype", "video");
			json.put("data", jsonData);

			String data = json.toString();
			if (Conf.D)
				Log.d(LOG_TAG, "-- Video Rawdata --");
			if (Conf.D)
				Log.d(LOG_TAG, json.toString());

			// Sending POST request with data
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendVideoRawdata);

		} catch (JSONException e) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureVideoRawData(message);
		}
	}

	// Method onSuccessSendEbookRawData
	void onSuccessSendEbookRawData(int statusCode, JSONObject content){
		staticResponseHandler.onSuccessEbookRawData();
	}
	
	// Method onFailureSendEbookRawData
	void onFailureSendEbookRawData(Throwable error, JSONObject content){
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 400: {
					message = "Error SendEbookRawData: "+content;
					break;
				}
				case 401: {
					message = "Error SendEbookRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error SendEbookRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				}
				case 404: {
					message = "Error SendEbookRawData: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error SendEbookRawData: Please, try again later.";
					break;
				}
				default: {
					message = "Error SendEbookRawData: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error SendEbookRawData: " + error.getClass().getName()+" when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		// The failure message also carries this object's toString output.
		staticResponseHandler.onFailureEbookRawData(message+"--"+toString());
	}

	public void sendEbookRawData(int numPage, boolean text, boolean readToMe) {
		// 0. Check gameplay_uuid
		if (gameplay_uuid == null){
			staticResponseHandler.onFailureEbookRawData("Error: gameplay_uuid can not be null");
			return;
		}
		// 1. Check contentapp_uuid
		else if (contentapp_uuid == null){
			staticResponseHandler.onFailureEbookRawData("Error: contentapp_uuid can not be null");
			return;
		}
		// 2. Check content_uuid
		else if (content_uuid == null){
			staticResponseHandler.onFailureEbookRawData("Error: content_uuid can not be null");
			return;
		}
		// 3. Validate params
		// numPage > 0
		if (numPage <= 0){
			staticResponseHandler.onFailureEbookRawData("Error: Num page cannot be negative or 0.");
			return;
		}

		// Create the rawdata
		JSONObject json = new JSONObject();
		try {
			// The elapsed time, elements and goals are copied into rawdata just before packing, so
			// items added after this call go into the next batch.
			rawdata.setElapsed_time(setTimestamp());
			rawdata.setEbookNumPage(numPage);
			rawdata.setEbookText(text);
			rawdata.setEbookReadMySelf(readToMe);
			include_elements_in_rawdata();
			include_goals_in_rawdata();
			
			// check valid rawdata
			ArrayList<String> messages = rawdata.validate_ebook_rawdata();
			// Validation messages are only logged; the rawdata is sent even when it is reported
			// invalid.
			if (messages != null)
				if (Conf.D)
					Log.w(LOG_TAG,messages.toString());
			
			// pack rawdata
			JSONObject jsonData = rawdata.packEbook();
			
			// content_subtype="ebook"
			json.put("player_uuid", fplayer.player_uuid);
			json.put("content_uuid", content_uuid);
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("gameplay_uuid", gameplay_uuid);
			json.put("content_subtype", "ebook");
			json.put("data", jsonData);

			String data = json.toString();
			if (Conf.D)
				Log.d(LOG_TAG, "-- Ebook Rawdata --");
			if (Conf.D)
				Log.d(LOG_TAG, json.toString());

			// Sending POST request with data
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendEbookRawdata);
			
			// Clean Rawdata & StartPlaying
			rawdata.resetData();
			//restart start playing vars
			resetStartPlaying();

		} catch (JSONException e) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
		}
	}

	// Method onSuccessSendGameRawData
	void onSuccessSendGameRawData(int statusCode, JSONObject content){
		staticResponseHandler.onSuccessGameRawData();
	}
	
	// Method onFailureSendGameRawData
	void onFailureSendGameRawData(Throwable error, JSONObject content){
		String message = "";
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()){
				case 400: {
					message = "Error SendGameRawData: " + content.toString();
					break;
				}
				case 401: {
					message = "Error SendGameRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				}
				case 403: {
					message = "Error SendGameRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				}
				case 404: {
					message = "Error SendGameRawData: Wrong URL.";
					break;
				}
				case 500: {
					message = "Internal Error SendGameRawData: Please, try again later.";
					break;
				}
				default: {
					message = "Error SendGameRawData: Could not excecute the request. Please, try again later.";
					break;
				}
			}		
		}catch(Exception e){
			message = "Error SendGameRawData: " + error.getClass().getName()+" when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGameRawdata(message);
	}

	public void sendGameRawData() {
		// 0. Check gameplay_uuid
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureGameRawdata("Error: gameplay_uuid can not be null");
			return;
		}
		// 1. Check subcontent_uuid
		else if (subcontent_uuid == null) {
			staticResponseHandler.onFailureGameRawdata("Error: subcontent_uuid can not be null");
			return;
		}
		// 2. Check contentapp_uuid
		else if (contentapp_uuid == null){
			staticResponseHandler.onFailureGameRawdata("Error: contentapp_uuid can not be null");
			return;
		}

		// Create the rawdata
		JSONObject json = new JSONObject();
		try {
			// prepare rawdata with elapsed time 
			rawdata.setElapsed_time(setTimestamp());
			// inject elements in rawdata
			include_elements_in_rawdata();
			// inject goals in rawdata
			include_goals_in_rawdata();
			// check valid rawdata
			ArrayList<String> messages = rawdata.validate_game_rawdata();
			// Unlike the ebook path, this expects validate_game_rawdata to return a non-null list.
			if (messages.size() > 0)
				if (Conf.D) Log.w(LOG_TAG, messages.toString());
			// pack rawdata
			JSONObject jsonData = rawdata.packGame();
			// content_subtype="game"
			json.put("player_uuid", fplayer.player_uuid);
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("subcontent_uuid", subcontent_uuid);
			json.put("gameplay_uuid", gameplay_uuid);
			json.put("content_subtype", "game");
			json.put("data", jsonData);

			String data = json.toString();
			if (Conf.D) Log.d(LOG_TAG, "-- Game Rawdata --");
			if (Conf.D) Log.d(LOG_TAG, json.toString());

			// Sending POST request with data
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendGameRawdata);
			// Clean Rawdata & StartPlaying
			rawdata.resetData();
			//restart start playing vars
			resetStartPlaying();

		} catch (JSONException e) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGameRawdata(message);
		}
	}
	
	public PelvarioResponse addGoal(Goal goal){
		PelvarioResponse response = PelvarioResponse.Valid;
		// 0. Check null Goal
		if (goal == null) {
			if (Conf.D) Log.e(LOG_TAG, "Added null Goal");
			return PelvarioResponse.NullObject;
		}
		// 1. Check repeated id
		else if (rawdataVars.goal_ids.contains(goal.get_id())) {
			if (Conf.D) Log.w(LOG_TAG, "Repeated Goal: " + goal.get_id());
			return PelvarioResponse.NonUniqueId;
		}
		// 2. Check that instructions element exists
		if (goal.get_instructions() != null && !rawdataVars.element_ids.contains(goal.get_instructions())) {
			if (Conf.D) Log.w(LOG_TAG, "Instructions element does not exist: '" + goal.get_instructions() + "' for goal '" + goal.get_id() + "'");
			// A missing instructions element is cleared to an empty string, and this response is
			// kept over the result of validate_goal below.
			response = PelvarioResponse.InvalidId;
			goal.set_instructions("");
		}
		// 3. set appears time
		goal.set_appears(setTimestamp());
		// 4. validate goal
		PelvarioResponse validation = goal.validate_goal(rawdataVars.element_ids);
		if (response == PelvarioResponse.Valid) response = validation;
		// As with elements, the goal is stored whatever validate_goal returned; only null and
		// duplicate ids are refused.
		rawdataVars.goal_ids.add(goal.get_id());
		rawdataVars.goal_list.add(goal);
		if (Conf.D) Log.i(LOG_TAG, "Added goal: '" + goal.get_id() + "'");
		return response;
	}
	
	public PelvarioResponse addGoals(List<Goal> goals){
		// 0. Check empty list
		if (goals.isEmpty()) {
			if (Conf.D) Log.w(LOG_TAG, "Empty Goals array");
			return PelvarioResponse.EmptyArray;
		}
		
		// set timestamp
		rawdataVars.multipleAddTimestamp = setTimestamp();
		
		for (int i=0; i<goals.size(); i++) {
			PelvarioResponse res = addGoal(goals.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		// purge timestamp
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;

		return PelvarioResponse.Valid;
	}
	
	public PelvarioResponse newBasicInteraction(String t, String goal_type) {
		return newBasicInteraction(t, null, goal_type, null, null, null);
	}
	
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type) {
		return newBasicInteraction(t, object_type, goal_type, null, null, null);
	}
	
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime) {
		return newBasicInteraction(t, object_type, goal_type, lifetime, null, null);
	}
	
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, 
			Integer n_concurrent_oks, Integer n_concurrent_kos) {
		return newBasicInteraction(t, object_type, goal_type, null, n_concurrent_oks, n_concurrent_kos);
	}
	
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, 
			Integer lifetime, Integer n_concurrent_oks, Integer n_concurrent_kos) {
		PelvarioResponse response = PelvarioResponse.Valid;
		// -- Mandatory params --
		// 0. Check goal_type has been declared
		if (!rawdataVars.goal_ids.contains(goal_type.toLowerCase(LOC_ENG))) {
			if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's goal_type '" + goal_type.toLowerCase(LOC_ENG) + "' has not been declared");
			return PelvarioResponse.InvalidId;
		}
		// 1. Check object_type
		if (object_type != null)
			if (!rawdataVars.element_ids.contains(object_type.toLowerCase(LOC_ENG))) {
				if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's object_type '" + object_type.toLowerCase(LOC_ENG) + "' has not been declared");
				return PelvarioResponse.InvalidId;
			}
		// 2. Check acceptable type
		try {
			// The type must name an InteractionType constant after lowercasing; a null t throws a
			// NullPointerException and an unknown name an IllegalArgumentException, both reported
			// as InvalidType.
			InteractionType.valueOf(t.toLowerCase(LOC_ENG));
		} catch (NullPointerException npe) {
			if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's wrong type.");
			return PelvarioResponse.InvalidType;
		} catch (IllegalArgumentException iae) {
			if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's wrong type.");
			return PelvarioResponse.InvalidType;
		}
		
		// -- Optional params --
		// 3. Check non-negative lifetime
		if (lifetime != null) {
			if (lifetime < 0) {
				if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's lifetime cannot be negative.");
				response = PelvarioResponse.NegativeInteger;
				// Negative optional counts are clamped to 0 and still stored, with NegativeInteger
				// returned.
				lifetime = 0;
			}
		}
		// 4. Check non-negative n_concurrent_oks
		if (n_concurrent_oks != null) {
			if (n_concurrent_oks < 0) {
				if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's n_concurrent_oks cannot be negative.");
				response = PelvarioResponse.NegativeInteger;
				n_concurrent_oks = 0;
			}
		}
		// 5. Check non-negative n_concurrent_kos
		if (n_concurrent_kos != null) {
			if (n_concurrent_kos < 0) {
				if (Conf.D) Log.w(LOG_TAG, "BasicInteraction's n_concurrent_kos cannot be negative.");
				response = PelvarioResponse.NegativeInteger;
				n_concurrent_kos = 0;
			}
		}
		
		// The interaction is still recorded without startPlaying, with a "happens" time of 0.
		if (rawdataVars.startRawdata == DefaultValues.unstarted_rawdata) {
			if (Conf.D)
				Log.w(LOG_TAG, "BasicInteraction called without calling StartPlaying before.");
			response = PelvarioResponse.RawdataNotInitialized;
		}
		try {
			JSONObject interaction_json = new JSONObject();
		
			// -- Mandatory params --
			interaction_json.put("t", t.toLowerCase(LOC_ENG));
			interaction_json.put("happens", setTimestamp());
			
			// -- Optional params --
			if (lifetime != null)
				interaction_json.put("lifetime", lifetime);

			if (n_concurrent_oks != null)
				interaction_json.put("n_concurrent_oks", n_concurrent_oks);

			if (n_concurrent_kos != null)
				interaction_json.put("n_concurrent_kos", n_concurrent_kos);
			
			// object_type and goal_type are always passed even if null
			interaction_json.put("object_type", object_type);
			interaction_json.put("goal_type", goal_type);
			
			if (Conf.D) Log.i(LOG_TAG, "New '" + t + "' interaction: [" + object_type + ", " + goal_type + "]");

			// save basic interaction object
			rawdata.addBasic_interaction(interaction_json);
			
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single tap on object.");
			response = PelvarioResponse.JSONError;
		}
		return response;
	}
}
