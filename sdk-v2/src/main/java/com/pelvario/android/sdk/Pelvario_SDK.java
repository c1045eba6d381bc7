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

public class Pelvario_SDK {
	// ---------------------------------------------------------
	// 1. ------------- The Data Section --------------
	// ---------------------------------------------------------
	

	/** The log_tag for Logcat entries **/
	private static final String LOG_TAG = "PelvarioSDK";
	/** Locale for the Strings **/
	private final Locale LOC_ENG = Locale.ENGLISH; 
	
	/** Intent action of the player receiver. It is also sent to the Pelvario App
	 * so that it knows where to reply **/
	private static final String PELVARIO_RECEIVER = "com.pelvario.android.sdk.ReceivePlayer";
	/** Action of the Pelvario App's service that is asked for the player **/
	private static final String INFANTIUMAPP_RECEIVER = "com.xamarin.ServicePelvario";
	/** The api user **/
	private String api_user;
	/** The api key **/
	private String api_key;
	
	// URLS for API
	private String PROTOCOL = "https://";
	private String DOMAIN = ".pelvario.com";
	private String API_VERSION = "/api/v1/";
	private String BASIC_PLAYER = "player/";
	private String BASIC_TUTOR = "tutor/";
	private String BASIC_CONTENTAPP = "contentapp/";
	private String UUID_GAMEPLAY = "gameplay/uuid/";
	private String BASIC_RAWDATA = "rawdata/";
	
	String content_uuid = null;
	String contentapp_uuid = null;
	String subcontent_uuid = null;
	
	String gameplay_uuid = null;
	String gameplay_ebook_uuid = null;
	// The following variables get assigned the response from Pelvario
	int contentapp_id;
	int gameplay_id = -1;
	int gameplay_ebook_id = -1;
	
	// Dimensions of the screen
	int device_width;
	int device_height;
	
	// Object to store the data of the player from the Pelvario API
	FullPlayer fplayer = new FullPlayer();
	
	// Obtaining the data of the tutor of the selected player
	FullTutor tutor = new FullTutor();
	
	// The default playerUUID, used when another UUID is not obtained from the Intent Receiver
	private final String defaultPlayerUUID = "728bd4a018454777ba2e01a504ab7ad7";
	
	// Obtaining rawdata stuff
	Rawdata rawdata;
	RawdataVars rawdataVars;
	
	Rawdata rawdata_ebook;
	RawdataVars rawdataVars_ebook;
	
	// Queue of the API requests
	private Queue queue;
	
	/**
	 * The handler that receives the callbacks for the developer
	 */
	private PelvarioAsyncResponseHandler staticResponseHandler= new PelvarioAsyncResponseHandler();
	
	// The context of the App using the SDK
	private Context context;
	
	// Receiver for getting the player from the Pelvario App
	private ReceivePlayer receiver = null;
	private Boolean isReceiverRegistered = false;
	
	// Timer
	Timer timer = new Timer();
	// Time (in miliseconds) to wait for the player from the Pelvario App
	private final int timeoutTimer = 10000;
	
	// Handler for setting the DefaultPlayerUUI if Pelvario's App is not available
	private Handler receiverHandler = new Handler();
	
	// Runnable for the Handler
	private Runnable receiverRunnable = new Runnable() {
		public void run() {
			if (fplayer.getPlayer_uuid().equals(defaultPlayerUUID)){
				Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");
				fplayer.setPlayer_uuid(defaultPlayerUUID);
				staticResponseHandler.onSuccessGetPlayerByUUID();
			} else {
				Log.d(LOG_TAG, "Timeout of the Receiver, but player was already set.");
			}
		}
	};
	
	// ---------------------------------------------------------
	//  ------------- The Constructor --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * The constructor. It sets the context of the application using the SDK
	 * and initializes the rawdata and the queue.
	 * </p>
	 * 
	 * @param context 
	 */
	public Pelvario_SDK(Context context) {
		rawdata = new Rawdata("2.3.1");
		rawdataVars = new RawdataVars();
		resetStartPlaying();
		queue = new Queue(context, this);
		
		this.context = context;
		this.staticResponseHandler = new PelvarioAsyncResponseHandler();
	}
	
	// ---------------------------------------------------------
	// 2. ------------- The Helper Functions --------------
	// ---------------------------------------------------------
	
	// --- Suspend and Resume Queue ---
	/**
	 * <p>
	 * Call this function when the App is NOT in focus.
	 * Pauses the PelvarioSDK for avoiding queuing API requests when not in focus.
	 * Should be called when the App is NOT using the PelvarioSDK.
	 * </p>
	 */
	public void onPausePelvario() {
		Log.i(LOG_TAG, "--- Paused PelvarioSDK ---");
		
		// Unregister the player Receiver
		if (isReceiverRegistered){
			context.unregisterReceiver(receiver);
		}
		
		// Clear Receiver
		receiver = null;
		isReceiverRegistered = false;
		
		// Clear Receiver Handler
		receiverHandler.removeCallbacks(receiverRunnable);
		
		// Suspend the Queue
		queue.onSuspend();
	}
	
	/**
	 * <p>
	 * Call this function when the App is in focus.
	 * Unpauses the PelvarioSDK.
	 * Should be called when the App starts using the PelvarioSDK.
	 * </p>
	 */
	public void onResumePelvario() {
		Log.i(LOG_TAG, "--- Activated PelvarioSDK - Version: " + "2.3.1" + " ---");
		if ("beta".equals(Conf.SERVER)){
			Log.i(LOG_TAG, "--- Development Servers ---");
		}
		if ("api".equals(Conf.SERVER)){
			Log.i(LOG_TAG, "--- Production Servers ---");
		}
		
		// The receiver is not null and is still registered. It should be unregistered.
		if (receiver != null && isReceiverRegistered){
			context.unregisterReceiver(receiver);
		}
		
		// Create a new receiver
		receiver = new ReceivePlayer();
			
		// Register the receiver for the player intents
		IntentFilter filter = new IntentFilter(PELVARIO_RECEIVER);
		context.registerReceiver(receiver, filter);
		
		// Set receiver to registered
		isReceiverRegistered = true;
			
		// Ask for the player unless the automated pause/resume management is disabled
		if(receiverHandler != null && !Conf.resumeAndPauseDeactivated){
			getPlayerUUIDFromApp();
		}
		
		// Resume the Queue
		queue.onResume();
	}
	
	
	/**
	 * <p>
	 * Clears the Intent Receivers when they are not going to be needed.
	 * It only works when the automated pause/resume management is disabled;
	 * otherwise onPausePelvario should be used.
	 * </p>
	 */
	public void clearReceivers(){
		if (Conf.resumeAndPauseDeactivated){
			Log.i(LOG_TAG, "--- PelvarioSDK Receivers cleared ---");
			// Unregister the player Receiver
			if (isReceiverRegistered){
				context.unregisterReceiver(receiver);
			}		
			// Clear Receiver
			receiver = null;
			isReceiverRegistered = false;
			
			// Clear Receiver Handler
			receiverHandler.removeCallbacks(receiverRunnable);
		} else {
			Log.e(LOG_TAG, "--- Clear Receivers deactivated ---");
		}
	}

	/**
	 * <p>
	 * Appends to the arguments the mandatory api_user and api_key
	 * while creating the complete URL.
	 * </p>
	 *  
	 * @param resourceURL the type of operation according to the URI to be sent
	 * @return the full created URL
	 */
	private String createAPIURL(String resourceURL) {
		String full_URL = PROTOCOL + Conf.SERVER + DOMAIN + API_VERSION + resourceURL;
	
		if (full_URL.contains("?")) {
			full_URL += "&";
		} else {
			full_URL += "?";
		}
		full_URL += "api_username="+api_user+"&api_key="+api_key;
		
		// Appending the ContentApp UUID
		if (contentapp_uuid != null) {
			full_URL += "&contentapp_uuid=" + contentapp_uuid;
		}
		
		return full_URL;
	}
	
	/**
	 * <p>
	 * Helper function for creating a JSON object.
	 * Same as the Json put(), but allows param to be null.
	 * </p>
	 * 
	 * @param json the JSON object to be edited
	 * @param key the key to be added to the JSON object
	 * @param param the param related to the key
	 * @return the JSON with the edited object
	 * @throws JSONException
	 */
	private JSONObject jsonPutParam(JSONObject json, String key, String param) throws JSONException{
        if (param!=null)
            return json.put(key, param);
        else
            return json.put(key, JSONObject.NULL);
	}

	// --- The rest ---
	/**
	 * <p>
	 * Stores an API GET message in the queue and asks the queue to send it.
	 * </p>
	 * 
	 * @param url the URL to be used for the GET message
	 * @param queueMethod the queue method to be called afterwards
	 */
	void sendApiGetMessage(String url, PelvarioQueueMethods queueMethod) {
		// Stores the request in the queue
		queue.save(url, "GET", "", queueMethod);
		
		// Calls the queue for consuming the present queue
		queue.AquireQueueAccess();
	}

	/**
	 * <p>
	 * Sends an API GET message.
	 * </p>
	 * 
	 * @param qObj a QueuedObject to be sent
	 * @param handler the Handler to be used for handling the response
	 */
	void sendApiGetMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(null, qObj.getUrl(), handler);
	}

	/**
	 * <p>
	 * Stores an API POST message in the queue and asks the queue to send it.
	 * </p>
	 * 
	 * @param url the URL to be sent for the POST message
	 * @param data the Data of the POST message
	 * @param queueMethod the QueueMethod to be called
	 */
	void sendApiPostMessage(String url, String data, PelvarioQueueMethods queueMethod) {
		// Stores the request in the queue
		queue.save(url, "POST", data, queueMethod);
		
		// Ask for the request
		queue.AquireQueueAccess();
	}

	/**
	 * <p>
	 * Stores an API POST message in the queue and asks the queue to send it.
	 * The Boolean async variable is ignored.
	 * </p>
	 * 
	 * @param url the URL to be sent for the POST message
	 * @param data the Data of the POST message
	 * @param async ignored
	 * @param queueMethod the QueueMethod to be called
	 */
	void sendApiPostMessage(String url, String data, Boolean async, PelvarioQueueMethods queueMethod) {
		// Stores the request in the queue
		queue.save(url, "POST", data, queueMethod);
		
		// Ask for the request
		queue.AquireQueueAccess();
	}
	
	/**
	 * <p>
	 * Stores an API POST message without content in the queue and asks the queue to send it.
	 * </p>
	 * 
	 * @param url the URL to be sent for the POST message
	 * @param queueMethod the QueueMethod to be called
	 */
	void sendApiPostMessage(String url, PelvarioQueueMethods queueMethod) {
		// Stores the request in the queue
		queue.save(url, "POST", "", queueMethod);
		
		// Calls the queue for consuming the present queue
		queue.AquireQueueAccess();
	}

	/**
	 * <p>
	 * Sends an API POST message.
	 * </p>
	 * 
	 * @param qObj a QueuedObject to be sent
	 * @param handler the Handler to be used for handling the response
	 */
	void sendApiPostMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
		ByteArrayEntity entity = null;
		Boolean empty_content = true;
		if (qObj.getRequest() != null && qObj.getRequest().length() > 0) {
			try {
				if (Conf.D) {
					Log.v(LOG_TAG, "Preparing the content for the POST request.");
				}
				entity = new ByteArrayEntity(qObj.getRequest().getBytes("UTF-8"));
				empty_content = false;
			} catch (UnsupportedEncodingException uee) {
				// The request is then sent without content
				Log.w(LOG_TAG, "Exception when retrieving message content from the queue.");
			}
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		// Without content a plain POST is sent, otherwise the content goes as JSON
		if (empty_content) {
			if (Conf.D) {
				Log.v(LOG_TAG, "Sending POST request - Type A.");
			}
			client.post(qObj.getUrl(), handler);
		} else {
			if (Conf.D) {
				Log.v(LOG_TAG, "Sending POST request - Type B.");
			}
			client.post(null, qObj.getUrl(), entity, "application/json", handler);
		}
	}
	
	/**
	 * <p>
	 * Tries to return to the Pelvario application.
	 * If none of the Pelvario App packages can be launched, the current App is minimized.
	 * </p>
	 * 
	 * @param activ the Activity
	 * @return True if the Pelvario App was launched. False otherwise.
	 */
	public Boolean returnToPelvarioApp(Activity activ) {
		Intent LaunchIntent;
		
		// Telefonica
		LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.telefonica");
		try {
			activ.startActivity(LaunchIntent);
			if (Conf.D) {
				Log.i(LOG_TAG, "Launching the Pelvario App (tel)"); 
			}
			return true;
		} catch (Exception e) {
			// The tel package could not be launched, try the next one
		}
		
		// Monodroid
		LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("pelvario.Monodroid");
		try {
			activ.startActivity(LaunchIntent);
			if (Conf.D) {
				Log.i(LOG_TAG, "Launching the Pelvario App (mono)"); 
			}
			return true;
		} catch (Exception e) {
			// The mono package could not be launched, try the next one
		}
		
		// Inf
		LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.pelvario");
		try {
			activ.startActivity(LaunchIntent);
			if (Conf.D) {
				Log.i(LOG_TAG, "Launching the Pelvario App (inf)"); 
			}
			return true;
		} catch (Exception e) {
			// The inf package could not be launched either
		}
		
		// Fallback. Just minimize the app
		if (Conf.D) {
			Log.i(LOG_TAG, "Pelvario App couldn't be launched. Minimizing the current App.");
		}
		activ.moveTaskToBack(true);
		return false;
	}

	/**
	 * <p>
	 * A simple function used for validating that an UUID is valid.
	 * It is used with all the API callings which use an UUID.
	 * </p>
	 * 
	 * @param uuid_string the String to be validated
	 * @return True if the String is a valid UUID, False otherwise.
	 */
	private Boolean is_uuid_valid(String uuid_string) {
		Boolean valid_uuid_length = false;
		Boolean valid_uuid_pattern = false;
		if (uuid_string != null && uuid_string.length() == 32) {
			valid_uuid_length = true;
		}
		
		if (uuid_string != null && uuid_string.matches("[0-9a-f]{32}")) {
			valid_uuid_pattern = true;
		}
		
		// If both have passed
		if (valid_uuid_length && valid_uuid_pattern) {
			return true;
		} else {
			return false;
		}
	}
	
	// ---------------------------------------------------------
	// 3. ------------- The Basic Methods --------------
	// ---------------------------------------------------------

	/**
	 * <p>
	 * Method called by the developer for setting the pixel dimmensions of the screen.
	 * These dimmensions are used for header information for sending RawData.
	 * </p>
	 * 
	 * @param widthPixels the game's screen width
	 * @param heightPixels the game's screen height
	 */
	public void setDeviceInfo(int widthPixels, int heightPixels) throws IllegalArgumentException {
		if (heightPixels > 0 && widthPixels > 0) {
			device_height = heightPixels;
			device_width = widthPixels;
		} else {
			// One or both are 0 or negative
			throw new IllegalArgumentException("Error: Device dimensions cannot be negative or 0.");
		}
		
		// Set the rawdata too
		rawdata.setH(heightPixels);
		rawdata.setW(widthPixels);
		
		String device_info = "-- Device info set.";
		if (Conf.D) {
			device_info += " W: " + rawdata.getW() + " - H: " + rawdata.getH(); 
		}
		device_info += " --";
		if (Conf.D) {
			Log.d(LOG_TAG, device_info);
		}
	}
	
	/**
	 * <p>
	 * Method called by the developer for setting the api_user and api key values.
	 * These credentials are mandatory to have for the rest of APIs.
	 * </p>
	 * 
	 * @param api_user the api_user
	 * @param api_key the api_key
	 */
	public void setDeveloperCredentials(String api_user, String api_key) {		
		this.api_user = api_user;
		this.api_key = api_key;
		
		String credentials_info = "-- Credentials set.";
		if (Conf.D) {
			credentials_info += " Api username "+this.api_user+" and api_key set";
		}
		credentials_info += " --";
		if (Conf.D) {
			Log.d(LOG_TAG, credentials_info);
		}
	}
	
	/**
	 * <p>
	 * Sets a custom developer handler.
	 * </p>
	 * 
	 * @param handler the custom handler
	 */
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
		this.staticResponseHandler = handler;
		if (this.staticResponseHandler != null && Conf.D) {
			Log.d(LOG_TAG, "-- Handler correctly set --");
		}
	}
	
	/**
	 * <p>
	 * Gets the ContentApp ID from the response of the Pelvario API.
	 * Called when the ContentApp request set through setContentAppUUID succeeds.
	 * </p>
	 * 
	 * @param statusCode the status code of the response
	 * @param json the JSON object obtained from the Pelvario API
	 */
	void onSuccesGetContentAppByUUID(int statusCode, JSONObject json) {
		try {
			// Parsing...
			JSONArray objects_array = json.getJSONArray("objects");
			if (objects_array.length() > 0) {		
				JSONObject first_obj = objects_array.getJSONObject(0);
				contentapp_id = first_obj.getInt("id");
				
				
				Log.d(LOG_TAG, "--- ContentApp found ---");
				staticResponseHandler.onSuccessContentApp();
			} else {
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

	/**
	 * <p>
	 * On failure of the getting the ContentApp UUID 
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureGetContentAppByUUID(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
			case 401:
				message = "Error GetContentAppByUUID: The api username or api_key may be incorrect.";
				break;
			case(403):
				message = "Error GetContentAppByUUID: Most likely wrote a wrong URL.";
				break;
			case(404):
				message = "Error GetContentAppByUUID: Wrong URL.";
				break;
			case 500:
				message = "Internal Error GetContentAppByUUID: Please, try again later.";
				break;
			default:
				message = "Error GetContentAppByUUID: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error GetContentAppByUUID: Exception when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureContentApp(message);
	}
	
	/**
     * <p>
	 * Retrieves the ContentApp ID described by the stored ContentApp UUID
	 * </p>
	 * 
	 * @param contentapp_uuid the ContentApp's UUID
	 */
	private void getContentAppByUUID(String contentapp_uuid) {		
		sendApiGetMessage(createAPIURL(BASIC_CONTENTAPP),PelvarioQueueMethods.ContentAppByUUID);
	}
	
	/**
	 * <p>
	 * Sets the ContentApp UUID.
	 * It is important to set before creating a SubContent to know in which ContentApp
	 * that SubContent belongs.
	 * The Player detection does not depend on the ContentApp UUID.
	 * </p>
	 * 
	 * @param _contentapp_uuid the ContentApp UUID
	 * @return Valid if it was correct. InvalidUUID in case the ContentApp UUID is in wrong format.
	 */
	public PelvarioResponse setContentAppUUID(String _contentapp_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		if (!is_uuid_valid(_contentapp_uuid)){
			Log.e(LOG_TAG, "Invalid ContentApp UUID: '" + _contentapp_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		else {
			Log.i(LOG_TAG, "ContentApp UUID set: '" + _contentapp_uuid.substring(0, 4) + "...'");
			this.contentapp_uuid = _contentapp_uuid;
			
			// Get the correspondent ID (this will set the ContentApp's ID)
			getContentAppByUUID(_contentapp_uuid);
		}
		return response;
	}
	
	/**
	 * <p>
	 * Sets the SubContent's UUID.
	 * </p>
	 * 
	 * @param _subcontent_uuid
	 * @return Valid, InvalidUUID
	 */
	public PelvarioResponse setSubContentUUID(String _subcontent_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		if (!is_uuid_valid(_subcontent_uuid)){
			Log.e(LOG_TAG, "Invalid SubContent UUID: '" + _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		else {
			Log.i(LOG_TAG, "SubContent UUID set: '" + _subcontent_uuid.substring(0, 4) + "...'");
			subcontent_uuid = _subcontent_uuid;
		}
		return response;
	}
	
	/**
	 * <p>
	 * Sets the content UUID.
	 * </p>
	 * 
	 * @param _content_uuid the UUID of the content
	 * @return Valid if the UUID was valid, InvalidUUID otherwise
	 */
	public PelvarioResponse setContentUUID(String _content_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		if (!is_uuid_valid(_content_uuid)){
			Log.e(LOG_TAG, "Invalid Content UUID: '" + _content_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		else {
			Log.i(LOG_TAG, "Content UUID set: '" + _content_uuid.substring(0, 4) + "...'");
			content_uuid = _content_uuid;
		}
		return response;
	}
	
	/**
	 * <p>
	 * Parses the player returned by the Pelvario API and asks for its tutor.
	 * </p>
	 * 
	 * @param statusCode the status code of the JSON request
	 * @param content the JSON object received
	 */
	void onSuccessGetPlayerByUUID(int statusCode, JSONObject content) {
		try {
			// If no player is returned
			JSONArray objects_array = content.getJSONArray("objects");
			if (objects_array.length() == 0){
				String message = "No player could be found with uuid: " + fplayer.getPlayer_uuid();
				
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureGetPlayerByUUID(message);
			} else {
				// If player was returned
				JSONObject player_json = objects_array.getJSONObject(0);
				
				fplayer.setPlayer_id(player_json.getInt("id"));
				fplayer.setNickname(player_json.get("nickname").toString());
				fplayer.setMonths(player_json.getInt("months"));
				fplayer.setPlayer_uuid(player_json.get("player_uuid").toString());
				fplayer.setSex(player_json.getString("sex"));
					
				// The tutor of the player
				String[] tut = player_json.get("tutor").toString().split("/");
				fplayer.setTutor_id(Integer.parseInt(tut[tut.length-1]));
				
				getTutorById(fplayer.tutor_id);
			}
		} catch(JSONException e) {
			String message = "JSONError when parsing player '" + fplayer.getPlayer_uuid() + "'";
			
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message); 
		}
	}
	
	/**
	 * <p>
	 * Handles the failure to get the player from the server.
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureGetPlayerByUUID(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 401:
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: The api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: The nickname of the player already exists for the given parent/teacher";
					break;
				case(404):
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: Wrong URL";
					break;
				case 500:
					message = "Internal '" + httpError.getStatusCode() + "' Error GetPlayerByUUID: Please, try again later.";
					break;
				default:
					message = "Error '" + httpError.getStatusCode() + "' GetPlayerByUUID: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error GetPlayerByUUID: Exception when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}
	
	/**
	 * <p>
	 * Handles the failure to obtain a player by the uuid.
	 * </p>
	 */
	void onFailureGetPlayerByUUID() {
		String message = "Failed to get the player '" + fplayer.getPlayer_uuid()+"' from the Pelvario API.";
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message); 
	}
	
	/**
	 * <p>
	 * Retrieves the information of the player described by the player UUID.
	 * </p>
	 */
	private void getPlayerByUUID(String player_uuid) {
		// Create the url
		String PlayerURL = BASIC_PLAYER + "?player_uuid=" + player_uuid;
		
		// Store the player UUID
		this.fplayer.setPlayer_uuid(player_uuid);
		
		if (Conf.D) {
			Log.i(LOG_TAG, "Entered setPlayerUUID: " + this.fplayer.getPlayer_uuid().substring(0,5)+"...");
		}
		sendApiGetMessage(createAPIURL(PlayerURL), PelvarioQueueMethods.PlayerByUUID);
	}
	
	/**
	 * <p>
	 * Sets the player's UUID.
	 * It also updates the player's information from the API.
	 * </p>
	 * 
	 * @param _player_uuid
	 * @return Valid, InvalidUUID
	 */
	public PelvarioResponse setPlayerUUID(String _player_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		if (!is_uuid_valid(_player_uuid)){
			Log.e(LOG_TAG, "Invalid Player UUID: '" + _player_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		}
		else {
			// If the user has established a correct UUID, the timer has to be stopped to
			// avoid the default UUID selection
			receiverHandler.removeCallbacks(receiverRunnable);
			
			if (!defaultPlayerUUID.equals(_player_uuid)) {
				getPlayerByUUID(_player_uuid);
			}
		}
		return response;
	}
	
	/**
	 * <p>
	 * Asks the player's UUID from the PelvarioApp.
	 * If no reply arrives in time, the default player UUID is used.
	 * </p>
	 */
	public void getPlayerUUIDFromApp() {
		// To be able to use the rest of the methods even when the PelvarioApp does not work
		if (fplayer.getPlayer_uuid() == null){
			fplayer.setPlayer_uuid(defaultPlayerUUID);
		}

		// Registers the receiver when the automated pause/resume management is disabled
		if (Conf.resumeAndPauseDeactivated){
			onResumePelvario();
		}

		// The timer is set in a Handler
		receiverHandler.removeCallbacks(receiverRunnable);
		receiverHandler.postDelayed(receiverRunnable, timeoutTimer);
		
		// The message is sent through the custom service
		Intent intent = new Intent(INFANTIUMAPP_RECEIVER);
		
		intent.putExtra("BroadCastToPelvario", PELVARIO_RECEIVER);
		ResolveInfo app = context.getPackageManager().resolveService(intent, 0);
		if (app != null) {
			intent.setClassName(app.serviceInfo.packageName, app.serviceInfo.name);
			context.startService(intent);
		}

		if (Conf.D) {
			Log.i(LOG_TAG, "Entered the getPlayerUUIDFromApp func. Waiting for reply.");
		}
	}
	
	/**
	 * <p>
	 * Parses the tutor obtained by its ID.
	 * </p>
	 * 
	 * @param statusCode the status of the response
	 * @param content the content of the response
	 */
	void onSuccessGetTutorById(int statusCode, JSONObject content) {
		try {
			tutor.setTutor_id(content.getInt("id"));
			tutor.setSex(content.get("sex").toString());
			tutor.setTutor_uuid(content.get("userprofile_uuid").toString());
			
			// Once the Tutor has been parsed, the player is complete
			staticResponseHandler.onSuccessGetPlayerByUUID();
		} catch(JSONException e) {
			String message = "JSONError when parsing tutor.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}
	
	/**
	 * <p>
	 * Handles the failure to obtain the tutor by its ID.
	 * It is reported as a failure to get the player.
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureGetTutorById(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 401:
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: The api username or api_key may be incorrect.";
					break;
				case(404):
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: Wrong URL. Tutor not obtained.";
					break;
				case 500:
					message = "Internal '" + httpError.getStatusCode() + "' Error GetTutorById: Please, try again later.";
					break;
				default:
					message = "Error '" + httpError.getStatusCode() + "' GetTutorById: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error GetTutorById: Exception when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}
	
	/**
	 * <p>
	 * Gets the tutor when selecting it by its ID.
	 * </p>
	 * 
	 * @param tutorID the ID of the tutor
	 */
	private void getTutorById(int tutorID) {
		String TutorURL = BASIC_TUTOR + tutorID;
		sendApiGetMessage(createAPIURL(TutorURL),PelvarioQueueMethods.TutorByID);
	}
	
	/**
	 * <p>
	 * Stores the gameplay id returned by the Pelvario API.
	 * </p>
	 * 
	 * @param statusCode the status of the response
	 * @param content the content of the response
	 */
	void onSuccessCreateFinalGameplay(int statusCode, JSONObject content) {
		try {
			gameplay_id = content.getInt("id");			
		} catch (JSONException e) {
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: "+fplayer.player_id +" . ContentAppId: " + contentapp_id);
			restartGameplay();
			return;
		}
		staticResponseHandler.onSuccessCreateGameplay();
	}
	
	/**
	 * <p>
	 * Handles the failure to create a gameplay in the Pelvario API.
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureCreateFinalGameplay(Throwable error, JSONObject content) {
		String message = "";
		restartGameplay();
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 401:
					message = "Error CreateGameplay: The api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error CreateGameplay: Most likely wrote a wrong URL.";
					break;
				case(404):
					message = "Error CreateGameplay: Wrong URL.";
					break;
				case 500:
					message = "Internal Error CreateGameplay: Please, try again later.";
					break;
				default:
					message = "Error CreateGameplay: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error CreateGameplay: Exception when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureCreateGameplay(message);
	}

	/**
	 * <p>
	 * Generates a new gameplay_uuid and queues the request for creating the
	 * gameplay in the Pelvario API.
	 * </p>
	 */
	private void createFinalGameplay() {
		// Initiate everything
		String player_uuid = fplayer.getPlayer_uuid();
		
		JSONObject json = new JSONObject();
		
		try {
			// Pack the Json with the parameters
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("player_uuid", player_uuid);
			
			// Always init as true
			json.put("is_playing", true);	
			
			/**
			 * Checks for Ebooks. 
			 * Will not be null if we have an existent parent Gameplay
			 */
			if (gameplay_uuid != null) {
				// Stores the previous Rawdata and GameplayUUID for later use.
				if (Conf.D) {
					Log.i(LOG_TAG, "--- Stored previously existing Ebook Gameplay ---");
				}
				json.put("parent_gp", gameplay_uuid);
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;
				rawdata = new Rawdata("2.3.1");
				rawdataVars = new RawdataVars();
			}
			
			// Creates the UUID and prints it in the Logs
			UUID uuid = UUID.randomUUID();
			gameplay_uuid = uuid.toString().replace("-", "");
			if (Conf.D) {
				Log.i(LOG_TAG, "--- Creating new Gameplay  " + gameplay_uuid + " ---");
			}
			json.put("gameplay_uuid", gameplay_uuid);
			
			String data = json.toString().replace("\\", "");						
			sendApiPostMessage(createAPIURL(UUID_GAMEPLAY), data, PelvarioQueueMethods.CreateGameplay);
			
			// Enable the rotable Gameplays
			if (gameplay_id != -1) {
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;
				rawdata = new Rawdata("2.3.1");
				rawdataVars = new RawdataVars();
			}
		} catch (Exception e1) {
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: "+fplayer.getPlayer_uuid()+" . ContentAppId: " + contentapp_uuid);
		}
	}
	
	/**
	 * <p>
	 * Creates a gameplay for the given subcontent.
	 * </p>
	 * 
	 * @param _subcontent_uuid uuid of the subcontent
	 * @return Valid, InvalidUUID, InvalidPlayer, GamePlayAlreadyOpen
	 */
	public PelvarioResponse createGameplay(String _subcontent_uuid) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// Checks that the subcontent UUID is valid
		if (!is_uuid_valid(_subcontent_uuid)){
			staticResponseHandler.onFailureCreateGameplay("Error: Invalid SubContent UUID: '"+ _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
			Log.e(LOG_TAG, "Create Gameplay: Invalid SubContent UUID: '"+ _subcontent_uuid + "'");
		}
		// Checks that the player has been selected
		else if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D) {
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
			}
		}
		// Checks that there are no more open gameplays
		else if (gameplay_uuid != null) {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D) {
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '" + gameplay_uuid + "'");
			}
		} else {
			// If everything is fine
			// Set the SubContent UUID
			subcontent_uuid = _subcontent_uuid;
			Log.i(LOG_TAG, "Create gameplay with subContent UUID: '" + _subcontent_uuid.substring(0, 4) + "...'");
			createFinalGameplay();
		}
		return response;
	}
	
	/**
	 * <p>
	 * Creates a gameplay without a subcontent.
	 * </p>
	 *
	 * @return Valid, InvalidPlayer, GamePlayAlreadyOpen
	 */
	public PelvarioResponse createGameplay() {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// Checks that the player has been selected
		if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D) {
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
			}
		}
		// Checks that there are no more open gameplays
		else if (gameplay_uuid != null) {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D) {
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '" + gameplay_uuid + "'");
			}
		} else {
			// If everything is fine
			createFinalGameplay();
		}
		return response;
	}
	
	/**
	 * <p>
	 * Called when the CloseGameplay is successful
	 * </p>
	 * 
	 * @param statusCode the status of the response
	 * @param content the content of the response
	 */
	void onSuccessCloseGameplay(int statusCode, JSONObject content) {
		staticResponseHandler.onSuccessCloseGameplay();
	}
	
	/**
	 * <p>
	 * Called when the CloseGameplay is failed
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureCloseGameplay(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 401:
					message = "Error CloseGameplay: The api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error CloseGameplay: Most likely wrote a wrong URL.";
					break;
				case(404):
					message = "Error CloseGameplay: Wrong URL.";
					break;
				case 500:
					message = "Internal Error CloseGameplay: Please, try again later.";
					break;
				default:
					message = "Error CloseGameplay: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error CloseGameplay: Exception when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureCloseGameplay(message);
	}
	
	/**
	 * <p>
	 * Close the gameplay.
	 * Afterwards the subcontent_uuid is cleared and the gameplay is reset
	 * (to the parent Ebook gameplay if there is one).
	 * </p>
	 */
	public PelvarioResponse closeGameplay() {
		PelvarioResponse response = PelvarioResponse.Valid;
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureCloseGameplay("Error: Gameplay not created.");
			response = PelvarioResponse.GameplayNotCreated;
			Log.w(LOG_TAG, "Close Gameplay Error: Gameplay not created.");
		} else {		
			String GameplayURI = UUID_GAMEPLAY + "finish/";
			JSONObject json = new JSONObject();
			
			try {
				// Pack the Json with the parameters
				json.put("gameplay_uuid", gameplay_uuid);
				
				String data = json.toString().replace("\\", "");
				Log.i(LOG_TAG, "--- Gameplay Closed ---");
				sendApiPostMessage(createAPIURL(GameplayURI), data, PelvarioQueueMethods.CloseGameplay);
			} catch (JSONException je) {
				staticResponseHandler.onFailureCloseGameplay("Close Gameplay Error: JSON Exception. PlayerUUID: "+fplayer.getPlayer_uuid());
			}
		}
		
		// Reset after Closing Gameplay
		restartGameplay();
		return response;
	}

	/**
	 * <p>
	 * Resets the gameplay when it has been finished.
	 * Resets the rawdata.
	 * </p>
	 */
	private void restartGameplay() {
		subcontent_uuid = null;
		
		// Do we already had an Ebook ParentGP?
		if (gameplay_ebook_uuid != null) {
			// Creates the data from the Ebook ParentGP
			
			gameplay_uuid = gameplay_ebook_uuid;
			gameplay_id = gameplay_ebook_id;
			rawdataVars = rawdataVars_ebook;
			rawdata = rawdata_ebook;
			gameplay_ebook_uuid = null;
		} else {
			// In any other case it would be a nullyfied Gameplay
			gameplay_uuid = null;
			gameplay_id = -1;
		}
		rawdata.resetData();
		resetStartPlaying();
	}
	
	/**
	 * <p>
	 * Operation for setting the timestamps.
	 * It is used for all rawdatas to guarantee coherence of the data.
	 * </p>
	 * 
	 * @return Long timestamp, 0 if startPlaying was not called
	 */
	protected Long setTimestamp() {
		Long timestamp;
		if (rawdataVars.startRawdata != DefaultValues.unstarted_rawdata) {
			timestamp = System.currentTimeMillis() - rawdataVars.startRawdata;
		} else {
			timestamp = 0L;
		}
		return timestamp;
	}
	
	/**
	 * <p>
	 * To be executed at the developer's discenion before an active round of the
	 * game starts
	 * </p>
	 * 
	 * @return Valid, or GameplayNotCreated if the player started playing before 
	 * creating a Gameplay.
	 */
	public PelvarioResponse startPlaying() {
		PelvarioResponse response = PelvarioResponse.Valid;
		// If we just started playing withoug creating a gameplay
		if (gameplay_uuid == null) {
			Log.e(LOG_TAG, "Started playing without creating GamePlay.");
			response = PelvarioResponse.GameplayNotCreated;
		}
		// Start the rawdata timer
		rawdataVars.startRawdata = System.currentTimeMillis();
		return response;
	}
	
	/**
	 * <p>
	 * Reset the necessary values.
	 * It is automatically executed after sending rawdata.
	 * </p>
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

	/**
	 * <p>
	 * Adds an element to its holding Array in the Model of the package.
	 * Returns the response, which the user can or not deal with, it is not mandatory.
	 * </p>
	 * 
	 * @param element the Element to be added
	 * @return Valid, NullObject, NonUniqueId, InvalidSize or InvalidElement
	 */
	public PelvarioResponse addElement(Element element) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		if (element == null) {
			Log.e(LOG_TAG, "Added null Element");
			return PelvarioResponse.NullObject;
		}
		
		// If the element has already been added before
		if (rawdataVars.element_ids.contains(element.get_id())) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Repeated element: " + element.get_id());
			}
			return PelvarioResponse.NonUniqueId;
		}
		// If the element's dimmensions are bigger than the given from the developer
		// The available dimmensions are the ones passed by the developer
		if (element.get_size_info() != null && element.get_size_info() != null) {
			if (element.get_size_info().getHeight() > device_height || element.get_size_info().getWidth() > device_width) {
				if (Conf.D) {
					Log.w(LOG_TAG, "Size over screen limits: " + element.get_id());
				}
				response = PelvarioResponse.InvalidSize;
			}
		}
		
		// Add the timestamp of when the element has appeared
		Long appears;
		if (rawdataVars.multipleAddTimestamp.equals(DefaultValues.unstarted_multiple_add)) {
			appears = setTimestamp();
		} else {
			appears = rawdataVars.multipleAddTimestamp;
		}
		
		element.set_appears(appears);
		
		if (!element.validate_element()){
			if (Conf.D) {
				Log.w(LOG_TAG, "Invalid element with id: '" + element.get_id() + "'");
			}
			response = PelvarioResponse.InvalidElement;
		}
		// The element is stored even with a size or validation warning
		rawdataVars.element_ids.add(element.get_id());
		rawdataVars.element_list.add(element);
		
		if (Conf.D) {
			Log.i(LOG_TAG, "Added element: '" + element.get_id() + "'");
		}
		
		return response;
	}
	
	/**
	 * <p>
	 * Handles an array of elements by adding them into the lists.
	 * We expect all this elements to appear at the same time, so all of them
	 * get the same timestamp.
	 * </p>
	 * 
	 * @param elements
	 * @return Valid, EmptyArray, or the first non-valid response of addElement
	 */
	public PelvarioResponse addElements(List<Element> elements) {
		if (elements.isEmpty()) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Empty Elements array");
			}
			return PelvarioResponse.EmptyArray;
		}
		
		// Add the first timestamp
		rawdataVars.multipleAddTimestamp = setTimestamp();
		
		// Add elements
		for (int i = 0; i < elements.size(); i++) {
			PelvarioResponse res = this.addElement(elements.get(i));
			
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		
		// Reset the shared timestamp
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
		return PelvarioResponse.Valid;
	}
	
	/**
	 * <p>
	 * Auxiliary method to be used to transform 1 dynamic field into a JSONObject.
	 * This is the method to be called recursively to create each field.
	 * </p>
	 * 
	 * @param d_field the field to be parsed into JSON
	 * @return the JSON object of the parsed field
	 */
	private JSONObject parseDynamicField(DynamicField d_field) throws JSONException {
		JSONObject d_field_object = new JSONObject();
		try {
			d_field_object.put("name", d_field.getName());
			d_field_object.put("t", d_field.getT());
			if (d_field.getValue() != null) {
				d_field_object.put("value", d_field.getValue());
			}
			
			// The subfields are parsed recursively
			JSONArray subfield_objs = new JSONArray();
			for (int i = 0; i < d_field.getFields().size(); i++) {
				subfield_objs.put(parseDynamicField(d_field.getFields().get(i)));
			}
			d_field_object.put("fields", subfield_objs);
			return d_field_object;
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when parsing single dynamic field.");
			throw e;
		}
	}

	/**
	 * <p>
	 * Insert a dynamic field into the rawdata.
	 * </p>
	 * 
	 * @param d_field the dynamic field to be added
	 * @return Valid, NullObject, EmptyField, InvalidType, JSONError
	 */
	public PelvarioResponse addDynamicField(DynamicField d_field) {
		// If the dynamic field is null
		if (d_field == null) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Null DynamicField");
			}
			return PelvarioResponse.NullObject;
		}
		
		// If the type is not valid
		if (!rawdataVars.possibleDynamicFieldTypes.contains(d_field.getT())) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Invalid DynamicField type");
			}
			return PelvarioResponse.InvalidType;
		}
		
		// Types holding subfields instead of just a value
		List<String> complexDynamicFieldTypes = Arrays.asList("dict", "list");
		
		// If the type does not have data (fields) or value (value)
		if (!complexDynamicFieldTypes.contains(d_field.getT()) && d_field.getValue() == null){
			if (Conf.D) {
				Log.w(LOG_TAG, "DynamicField's Value is null");
			}
			return PelvarioResponse.EmptyField;
		}
		
		try {
			JSONObject d_field_object = parseDynamicField(d_field);
			rawdata.addDynamicField(d_field_object);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single dynamic field.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}
	
	/**
	 * <p>
	 * Insert dynamic fields into the rawdata.
	 * </p>
	 * 
	 * @param d_fields the list of dynamic fields to be added
	 * @return Valid, EmptyArray, or the first non-valid response of addDynamicField
	 */
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields) {		
		// If the field's list is empty
		if (d_fields.isEmpty()) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Empty DynamicFields array");
			}
			return PelvarioResponse.EmptyArray;
		}
		
		for(int i=0; i < d_fields.size(); i++) {
			PelvarioResponse res = addDynamicField(d_fields.get(i));
			if (res != PelvarioResponse.Valid) {
				// There has been an error parsing the single dynamic field
				Log.e(LOG_TAG, "Received error when adding single dynamic field from list: " + res);
				return res;
			}
		}
		
		return PelvarioResponse.Valid;
	}
	
	/**
	 * <p>
	 * Useful when the developer wants to discard the rawdata that has been stored. 
	 * It restarts the rawdata and all the needed variables, including the
	 * start time, so startPlaying has to be called again.
	 * </p>
	 */
	public void restartRawdata() {
		if (Conf.D) {
			Log.i(LOG_TAG, "- Restart Rawdata -");
		}
		
		rawdata.resetData();
		resetStartPlaying();
	}
	
	// ---------------------------------------------------------
	// 5. ------------- The Rawdata Helpers --------------
	// ---------------------------------------------------------
		
	/** <p> 
	 * Adds all the stored elements to the rawdata Json Object.
	 * </p>
	 */
	private void include_elements_in_rawdata() throws JSONException {
		for (Element element : rawdataVars.element_list) {
			rawdata.setElement(element.to_json());
		}
	}
	
	/** <p> 
	 * Adds all the stored goals to the rawdata Json Object.
	 * </p>
	 */
	private void include_goals_in_rawdata() throws JSONException {
		for (Goal goal : rawdataVars.goal_list) {
			rawdata.setGoal(goal.get_id(), goal.to_json());	
		}
	}
	
	// ---------------------------------------------------------
	// 6. ------------- The Video Callbacks --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * Called when the SendVideoRawData is success
	 * </p>
	 */
	void onSuccesSendVideoRawData(int statusCode, JSONObject content) {
		staticResponseHandler.onSuccessVideoRawData();
	}
	
	/**
	 * <p>
	 * Called when the SendVideoRawData fails
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureSendVideoRawData(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 400:
					message = "Error SendVideoRawData: "+content;
					break;
				case 401:
					message = "Error SendVideoRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error SendVideoRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				case(404):
					message = "Error SendVideoRawData: Wrong URL.";
					break;
				case 500:
					message = "Internal Error SendVideoRawData: Please, try again later.";
					break;
				default:
					message = "Error SendVideoRawData: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error SendVideoRawData: " + error.getClass().getName() + " when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureVideoRawData(message);
	}
	
	// ---------------------------------------------------------
	// 7. ------------- The Video Methods --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * Sends the Video rawdata to the Pelvario API.
	 * Negative values are sent as 0.
	 * </p>
	 * 
	 * @param view_time time used in setting the view_time rawdata
	 * @param pause time used in setting the pauses rawdata
	 * @param rewind time used in setting the rewind rawdata
	 * @param forward time used in setting the forward rawdata
	 * @param replay time used in setting the replay rawdata
	 */
	@SuppressWarnings("all")
	public void sendVideoRawdata(int view_time, int pause, int rewind, int forward, int replay) {
		if (device_width == 0 || device_height == 0) {
			String message = "Error SendVideoRawdata: The device dimmensions must be " +
			"setted before calling the sendVideoRawdata.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureVideoRawData("Error: The device dimmensions must be setted before calling the sendVideoRawdata.");
			return;
		}
		
		// If the content uuid or the player uuid are null then this an error
		if (content_uuid == null) {
			String message = "Error SendVideoRawdata: The content uuid is not valid.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureVideoRawData("Error: The content uuid is not valid.");
			return;
		}
		if (fplayer.getPlayer_uuid() == null) {
			String message = "Error SendVideoRawdata: The player is not selected yet.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureVideoRawData("Error: The player is not selected yet.");
			return;
		}
		
		// Checks for correct time amounts
		if (view_time < 0) {
			String message = "Error SendVideoRawdata: The view_time cannot be negative";
			Log.e(LOG_TAG, message);
			view_time = 0;
		}
		if (pause < 0) {
			String message = "Error SendVideoRawdata: The pause cannot be negative";
			Log.e(LOG_TAG, message);
			pause = 0;
		}
		if (rewind < 0) {
			String message = "Error SendVideoRawdata: The rewind cannot be negative";
			Log.e(LOG_TAG, message);
			rewind = 0;
		}
		if (forward < 0) {
			String message = "Error SendVideoRawdata: The forward cannot be negative";
			Log.e(LOG_TAG, message);
			forward = 0;
		}
		if (replay < 0) {
			String message = "Error SendVideoRawdata: The replay cannot be negative";
			Log.e(LOG_TAG, message);
			replay = 0;
		}
		
		// Json objects for the request, its data and the device
		JSONObject json = new JSONObject();
		
		JSONObject jsonData = new JSONObject();
		JSONObject device = new JSONObject();
		
		try {
			// The device dimensions
			device.put("w", device_width);
			device.put("h", device_height);
			
			jsonData.put("version", "2.3.1");
			jsonData.put("view_time", view_time);
			jsonData.put("pause",pause);
			jsonData.put("rewind",rewind);
			jsonData.put("forward",forward);
			jsonData.put("replay",replay);
			jsonData.put("device",device);
			
			// Packaging the rawdata object
			json.put("player_uuid", fplayer.player_uuid);
			json.put("content_uuid", content_uuid);
			json.put("content_subtype", "video");
			json.put("rawdata_version", "3.0");
			json.put("api_version", "1.0");
			json.put("sdk_version", "2.3.1");
			json.put("data", jsonData);
			
			// Set to be sent
			String data = json.toString();
			if (Conf.D) {
				Log.d(LOG_TAG, "-- Video Rawdata --");
			}
			if (Conf.D) {
				Log.d(LOG_TAG, json.toString());
			}
			
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendVideoRawdata);
		} catch (JSONException e) {
			String message = "Error SendVideoRawdata: JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureVideoRawData(message);
		}
	}
	
	// ---------------------------------------------------------
	// 8. ------------- The Ebook Callbacks --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * Called when the SendEbookRawdata is success
	 * </p>
	 */
	void onSuccessSendEbookRawData(int statusCode, JSONObject content) {
		staticResponseHandler.onSuccessEbookRawData();
	}
	
	/**
	 * <p>
	 * Called when the SendEbookRawdata fails
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureSendEbookRawData(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 400:
					message = "Error SendEbookRawData: "+content;
					break;
				case 401:
					message = "Error SendEbookRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error SendEbookRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				case(404):
					message = "Error SendEbookRawData: Wrong URL.";
					break;
				case 500:
					message = "Internal Error SendEbookRawData: Please, try again later.";
					break;
				default:
					message = "Error SendEbookRawData: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error SendEbookRawData: " + error.getClass().getName() + " when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureEbookRawData(message + "--"+this.toString());
	}

	
	// ---------------------------------------------------------
	// 9. ------------- The Ebook Methods --------------
	// ---------------------------------------------------------
	/**
	 * <p>
	 * Sends the Ebook rawdata of a page to the Pelvario API.
	 * Afterwards the rawdata is reset.
	 * </p>
	 */
	@SuppressWarnings("all")
	public void sendEbookRawData(int numPage, boolean text, boolean readToMe) {
		// Correct format checking
		if (gameplay_uuid == null) {
			String message = "Error SendEbookRawData: gameplay_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
			return;
		}
		if (contentapp_uuid == null) {
			String message = "Error SendEbookRawData: contentapp_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
			return;
		}
		if (content_uuid == null) {
			String message = "Error SendEbookRawData: content_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
			return;
		}
		if (numPage <= 0){
			String message = "Error SendEbookRawData: Num page cannot be negative or 0.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
			return;
		}

		// Json object for the request
		JSONObject json = new JSONObject();
		
		try {
			// Setting rawdata to send
			rawdata.setElapsed_time(setTimestamp());
						
			// Ebook rawdata
			rawdata.setEbookNumPage(numPage);	
			rawdata.setEbookText(text);
			rawdata.setEbookReadMySelf(readToMe);
			
			this.include_elements_in_rawdata();
			this.include_goals_in_rawdata();
									
			// Validations. The messages are only logged
		    ArrayList<String> messages = rawdata.validate_ebook_rawdata();
			if (messages != null && Conf.D) {
				Log.w(LOG_TAG, messages.toString());
			}
			
			// The rawdata is sent even with validation messages
			JSONObject jsonData = rawdata.packEbook();
			
			// Packaging the rawdata object
			json.put("player_uuid", fplayer.player_uuid);
			json.put("content_uuid", content_uuid);
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("gameplay_uuid", gameplay_uuid);
			json.put("content_subtype", "ebook");
			json.put("rawdata_version", "3.0");
			json.put("api_version", "1.0");
			json.put("sdk_version", "2.3.1");
			json.put("data", jsonData);
			
			// Set to be sent
			String data = json.toString();
			if (Conf.D) {
				Log.d(LOG_TAG, "-- Ebook Rawdata --");
			}
			if (Conf.D) {
				Log.d(LOG_TAG, json.toString());
			}
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendEbookRawdata);
			rawdata.resetData();
			this.resetStartPlaying();
		} catch (JSONException e) {
			String message = "Error SendEbookRawData: JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureEbookRawData(message);
		}
	}
	
	// ---------------------------------------------------------
	// 10. ------------- The Game Callbacks --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * Called when the SendGameRawData is success
	 * </p>
	 */
	void onSuccessSendGameRawData(int statusCode, JSONObject content) {
		staticResponseHandler.onSuccessGameRawData();
	}
	
	/**
	 * <p>
	 * Called when the SendGameRawData fails
	 * </p>
	 * 
	 * @param error the error
	 * @param content the content
	 */
	void onFailureSendGameRawData(Throwable error, JSONObject content) {
		String message = "";
		try {
			HttpResponseException httpError = (HttpResponseException) error;
			switch (httpError.getStatusCode()) {
				case 400:
					message = "Error SendGameRawData: "+ content.toString();
					break;
				case 401:
					message = "Error SendGameRawData: You are not authorized. Api username or api_key may be incorrect.";
					break;
				case(403):
					message = "Error SendGameRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
					break;
				case(404):
					message = "Error SendGameRawData: Wrong URL.";
					break;
				case 500:
					message = "Internal Error SendGameRawData: Please, try again later.";
					break;
				default:
					message = "Error SendGameRawData: Could not excecute the request. Please, try again later.";
			}
		} catch (Exception e) {
			message = "Error SendGameRawData: " + error.getClass().getName() + " when connecting the server. Please, try again later.";
		}
		
		Log.e(LOG_TAG, message);
		staticResponseHandler.onFailureGameRawdata(message);
	}
	
	// ---------------------------------------------------------
	// 11. ------------- The Game Methods --------------
	// ---------------------------------------------------------
	
	/** 
	 * <p>
	 * Sends the Game rawdata to the Pelvario API.
	 * Afterwards the rawdata is reset.
	 * </p>
	 */
	public void sendGameRawData() {
		// Correct format checking
		if (gameplay_uuid == null) {
			String message = "Error SendGameRawData: gameplay_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGameRawdata(message);
			return;
		}
		if (subcontent_uuid == null) {
			String message = "Error SendGameRawData: subcontent_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGameRawdata(message);
			return;
		}
		if (contentapp_uuid == null) {
			String message = "Error SendGameRawData: contentapp_uuid can not be null";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGameRawdata(message);
			return;
		}
		
		// Json object for the request
		JSONObject json = new JSONObject();
		
		try {
			
			// Setting rawdata to send
			rawdata.setElapsed_time(setTimestamp());
			
			this.include_elements_in_rawdata();
			this.include_goals_in_rawdata();
			
			// Validations. The messages are only logged
		    ArrayList<String> messages = rawdata.validate_game_rawdata();
		    
			if (messages.size() > 0 && Conf.D) {
				Log.w(LOG_TAG, messages.toString());
			}
			
			// The rawdata is sent even with validation messages
			JSONObject jsonData = rawdata.packGame();
			
			// Packaging the rawdata object
			json.put("player_uuid", fplayer.player_uuid);
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("subcontent_uuid", subcontent_uuid);
			json.put("gameplay_uuid", gameplay_uuid);
			json.put("content_subtype", "game");
			json.put("rawdata_version", "3.0");
			json.put("api_version", "1.0");
			json.put("sdk_version", "2.3.1");
			json.put("data", jsonData);
			
			// Set to be sent
			String data = json.toString();
			
			if (Conf.D) {
				Log.d(LOG_TAG, "-- Game Rawdata --");
			}
			if (Conf.D) {
				Log.d(LOG_TAG, json.toString());
			}
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendGameRawdata);
			rawdata.resetData();			
			resetStartPlaying();
		} catch (JSONException e) {
			String message = "Error SendGameRawData: JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGameRawdata(message);
		}
	}
	
	// ---------------------------------------------------------
	// 12. ------------- The Common Methods --------------
	// ---------------------------------------------------------
	
	/**
	 * <p>
	 * Adds a goal to its holding Array in the Model of the package.
	 * Returns the response, which the user can or not deal with, it is not mandatory.
	 * </p>
	 * 
	 * @param goal the goal to be added
	 * @return NullObject, NonUniqueId, InvalidId for missing instructions, or the result of the goal's validation
	 */
	public PelvarioResponse addGoal(Goal goal) {
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// Null check
		if (goal == null) {
			if (Conf.D) {
				Log.e(LOG_TAG, "Added null Goal");
			}
			return PelvarioResponse.NullObject;
		}
		
		// Unique ID check
		if (rawdataVars.goal_ids.contains(goal.get_id())) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Repeated Goal: "+goal.get_id());
			}
			return PelvarioResponse.NonUniqueId;
		}
		
		// The instructions must be an already added element
		if (goal.get_instructions() != null && !rawdataVars.element_ids.contains(goal.get_instructions())) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Instructions element does not exist: '" + goal.get_instructions() + "' for goal '" + goal.get_id() + "'");
			}
			goal.set_instructions("");
			response = PelvarioResponse.InvalidId;
		}
		
		// Add the timestamp of when the goal has appeared
		goal.set_appears(setTimestamp());
		
		// goal.validate_goal() checks that the goal has all the fields needed
		PelvarioResponse validation = goal.validate_goal(rawdataVars.element_ids);
		if (response == PelvarioResponse.Valid) response = validation;
		
		// Then journal it
		rawdataVars.goal_ids.add(goal.get_id());
		rawdataVars.goal_list.add(goal);
		
		if (Conf.D) {
			Log.i(LOG_TAG, "Added goal: '" + goal.get_id() + "'");
		}
		return response;
	}
	
	/**
	 * <p>
	 * Handles an array of goals by adding them into the lists.
	 * </p>
	 * 
	 * @param goals the list of goals to be added
	 * @return Valid, EmptyArray, or the first non-valid response of addGoal
	 */
	public PelvarioResponse addGoals(List<Goal> goals) {
		if (goals.isEmpty()) {
			if (Conf.D) {
				Log.w(LOG_TAG, "Empty Goals array");
			}
			return PelvarioResponse.EmptyArray;
		}
		
		// Add the first timestamp
		rawdataVars.multipleAddTimestamp = setTimestamp();
		
		// Add goals
		for (int i = 0; i < goals.size(); i++) {
			PelvarioResponse res = this.addGoal(goals.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		
		// Reset the shared timestamp
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
		return PelvarioResponse.Valid;
	}
	
	/**
	 * <p>
	 * Adds a basic interaction of type t for the given goal_type.
	 * </p>
	 * 
	 * @param t valid string
	 * @param goal_type valid string
	 * @return Valid, InvalidId,
	 * InvalidType, NegativeInteger, RawdataNotInitialized, JSONError
	 */
	public PelvarioResponse newBasicInteraction(String t, String goal_type) {
		return newBasicInteraction(t, null, goal_type, null, null, null);
	}
	
	/**
	 * <p>
	 * Similar to newBasicInteraction, but adding the object_type.
	 * </p>
	 * 
	 * @param t valid string
	 * @param object_type valid string
	 * @param goal_type valid string
	 * @return Valid, InvalidId,
	 * InvalidType, NegativeInteger, RawdataNotInitialized, JSONError
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type) {
		return newBasicInteraction(t, object_type, goal_type, null, null, null);
	}
	
	/**
	 * <p>
	 * Similar to newBasicInteraction, but adding the lifetime.
	 * </p>
	 * 
	 * @param t valid string
	 * @param object_type valid string and can be null
	 * @param goal_type valid string
	 * @param lifetime intended fixed duration of the interaction in milliseconds
	 * @return Valid, InvalidId,
	 * InvalidType, NegativeInteger, RawdataNotInitialized, JSONError
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer lifetime) {
		return newBasicInteraction(t, object_type, goal_type, lifetime, null, null);
	}
	
	/**
	 * <p>
	 * Similar to newBasicInteraction, but adding the number of concurrent oks and kos.
	 * </p>
	 * 
	 * @param t valid string
	 * @param object_type valid string and can be null
	 * @param goal_type valid string
	 * @param n_concurrent_oks integer or null
	 * @param n_concurrent_kos integer or null
	 * @return Valid, InvalidId,
	 * InvalidType, NegativeInteger, RawdataNotInitialized, JSONError
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type, Integer n_concurrent_oks, Integer n_concurrent_kos) {
		return newBasicInteraction(t, object_type, goal_type, null, n_concurrent_oks, n_concurrent_kos);
	}
	
	/**
	 * <p>
	 * Adds a basic interaction of type t to the rawdata.
	 * Negative numbers are stored as 0.
	 * </p>
	 * 
	 * @param t
	 * @param object_type can be null
	 * @param goal_type
	 * @param lifetime integer or null
	 * @param n_concurrent_oks integer or null
	 * @param n_concurrent_kos integer or null
	 * @return Valid, InvalidId, InvalidType, NegativeInteger, RawdataNotInitialized, JSONError
	 */
	public PelvarioResponse newBasicInteraction(String t, String object_type, String goal_type,
			Integer lifetime, Integer n_concurrent_oks, Integer n_concurrent_kos) {
		
		PelvarioResponse response = PelvarioResponse.Valid;
		
		// Create the interaction
		JSONObject interaction_json;
		
		if (!rawdataVars.goal_ids.contains(goal_type.toLowerCase(LOC_ENG))) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's goal_type '" + goal_type.toLowerCase(LOC_ENG) + "' has not been declared");
			}
			return PelvarioResponse.InvalidId;
		}
		
		if (object_type != null && !rawdataVars.element_ids.contains(object_type.toLowerCase(LOC_ENG))) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's object_type '" + object_type.toLowerCase(LOC_ENG) + "' has not been declared");
			}
			return PelvarioResponse.InvalidId;
		}
		
		try {
			InteractionType.valueOf(t.toLowerCase(LOC_ENG));
		} catch (NullPointerException npe) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's wrong type.");
			}
			return PelvarioResponse.InvalidType;
		} catch (IllegalArgumentException iae) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's wrong type.");
			}
			return PelvarioResponse.InvalidType;
		}
		
		if (lifetime != null && lifetime < 0) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's lifetime cannot be negative.");
			}
			response = PelvarioResponse.NegativeInteger;
			lifetime = 0;
		}
		if (n_concurrent_oks != null && n_concurrent_oks < 0) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's n_concurrent_oks cannot be negative.");
			}
			response = PelvarioResponse.NegativeInteger;
			n_concurrent_oks = 0;
		}
		if (n_concurrent_kos != null && n_concurrent_kos < 0) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction's n_concurrent_kos cannot be negative.");
			}
			response = PelvarioResponse.NegativeInteger;
			n_concurrent_kos = 0;
		}
		
		if (rawdataVars.startRawdata == DefaultValues.unstarted_rawdata) {
			if (Conf.D) {
				Log.w(LOG_TAG, "BasicInteraction called without calling StartPlaying before.");
			}
			response = PelvarioResponse.RawdataNotInitialized;
		}
		
		try {
			interaction_json = new JSONObject();
			// Adding the field's values
			interaction_json.put("t", t.toLowerCase(LOC_ENG));
			interaction_json.put("happens", setTimestamp());
			
			if (lifetime != null) {
				interaction_json.put("lifetime", lifetime);
			}
			if (n_concurrent_oks != null) {
				interaction_json.put("n_concurrent_oks", n_concurrent_oks);
			}
			if (n_concurrent_kos != null) {
				interaction_json.put("n_concurrent_kos", n_concurrent_kos);
			}
			
			interaction_json.put("object_type", object_type);
			interaction_json.put("goal_type", goal_type);
			
			if (Conf.D) {
				Log.i(LOG_TAG, "New '" + t + "' interaction: [" + object_type+", "+goal_type+"]");
			}
			
			rawdata.addBasic_interaction(interaction_json);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single tap on object.");
			response = PelvarioResponse.JSONError;
		}
		
		return response;
	}
}
