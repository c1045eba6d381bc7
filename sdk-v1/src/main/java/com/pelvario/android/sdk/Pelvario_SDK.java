/*
 * Keeps all state for one session with a remote REST API: credentials, the chosen content app,
 * content and subcontent ids, the current player and tutor, the open gameplay, and an in-memory
 * Rawdata accumulator with its RawdataVars bookkeeping. Public methods never call the network
 * directly. They build a URL with createAPIURL, save the request in the Queue with a method tag
 * and trigger the queue. The package-private QueuedObject overloads perform the HTTP call, and the
 * onSuccess/onFailure pairs turn a reply into a call on the developer handler. A typical order is
 * credentials and device size, content app UUID, player UUID, createGameplay, startPlaying, then
 * element, sound, animation, tap and drag events, and finally a game, ebook or video send, which
 * clears the accumulator.
 */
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

/**
 * -----------------------------------------------------------------------------
 * Main class of the SDK containing all the functionality of creation and
 * communication to the Pelvario API
 */

public class Pelvario_SDK implements ISDK {

	/**
	 * Undoes what the resume hook set up. The receiver is unregistered only when the flag says it
	 * is registered, because Android throws IllegalArgumentException for a receiver that is not
	 * registered. The pending default-player fallback is cancelled so it cannot fire while paused,
	 * and the queue is suspended last.
	 */
	@Override
	public void onPausePelvario() {
		Log.i(LOG_TAG, "--- Paused PelvarioSDK ---");
		if (isReceiverRegistered) {
			context.unregisterReceiver(receiver);
		}
		// Dropping the reference lets the next resume build a fresh receiver object.
		receiver = null;
		isReceiverRegistered = false;
		// Cancels the ten-second fallback posted by getPlayerUUIDFromApp; a fallback left pending
		// would still report the default player after the pause.
		receiverHandler.removeCallbacks(receiverRunnable);
		queue.onSuspend();
	}

	/**
	 * Registers a new receiver on every resume. When a content app is set and Conf does not
	 * deactivate resume handling, it asks the companion app again for the player UUID before
	 * resuming the queue.
	 */
	@Override
	public void onResumePelvario() {
		Log.i(LOG_TAG, "--- Resumed PelvarioSDK ---");
		
		//Display SDK Servers
		if (BASIC_URL.contains("beta")) {
			Log.i(LOG_TAG , "--- Development Servers ---");
		}
		if (BASIC_URL.contains("api")) {
			Log.i(LOG_TAG , "--- Production Servers ---");
		}
		
		// An earlier receiver is unregistered before its reference is replaced, so repeated
		// resumes do not leave an old receiver registered.
		if (receiver != null && isReceiverRegistered) {
			context.unregisterReceiver(receiver);
		}
		receiver = new ReceivePlayer();
		IntentFilter filter = new IntentFilter(PELVARIO_RECEIVER);
		context.registerReceiver(receiver, filter);
		isReceiverRegistered = true;

		// contentapp_uuid is set only by a successful setContentAppUUID, so the player request to
		// the companion app starts only after a content app has been chosen.
		if (receiverHandler != null && contentapp_uuid != null
				&& !Conf.resumeAndPauseDeactivated) {
			getPlayerUUIDFromApp();
		}
		queue.onResume();
	}

	/**
	 * Runs the same receiver teardown as the pause hook, without suspending the queue. It acts
	 * only when Conf.resumeAndPauseDeactivated is true, the mode in which getPlayerUUIDFromApp
	 * registers the receiver itself by calling the resume hook. In the other mode it only logs an
	 * error.
	 */
	@Override
	public void clearReceivers() {
		if (Conf.resumeAndPauseDeactivated) {
			Log.i(LOG_TAG, "--- PelvarioSDK Receivers cleared ---");
			if (isReceiverRegistered) {
				context.unregisterReceiver(receiver);
			}
			receiver = null;
			isReceiverRegistered = false;
			receiverHandler.removeCallbacks(receiverRunnable);
		} else {
			Log.e(LOG_TAG, "--- Clear Receivers deactivated ---");
		}
	}

	/**
	 * Joins host, API version and resource path, then appends the credentials and, when set, the
	 * content app UUID as query parameters. The separator keeps any query the resource already
	 * has: 'player/?player_uuid=X' becomes '.../api/v1/player/?player_uuid=X&api_username=...',
	 * while 'tutor/42' becomes '.../api/v1/tutor/42?api_username=...'. Values are concatenated as
	 * they are, so credentials that were never set appear as the text 'null'.
	 */
	private String createAPIURL(String resourceURL) {
		String full_URL = this.BASIC_URL + this.API_VERSION + resourceURL;
		if (full_URL.contains("?")) {
			full_URL += "&";
		} else {
			full_URL += "?";
		}
		full_URL += "api_username=" + this.api_user + "&api_key="
				+ this.api_key;
		if (this.contentapp_uuid != null) {
			full_URL += "&" + "contentapp_uuid=" + this.contentapp_uuid;
		}
		return full_URL;
	}

	/**
	 * A Java null passed to org.json's put removes the key, so JSONObject.NULL is written instead
	 * to keep the key with a JSON null value. Returns the same object, so calls can be chained.
	 */
	private JSONObject jsonPutParam(JSONObject json, String key, String param)
			throws JSONException {
		if (param != null) {
			return json.put(key, param);
		} else {
			return json.put(key, JSONObject.NULL);
		}
	}

	/**
	 * One fixed locale for every toLowerCase call, so ids compare the same whatever the device
	 * language is; the Turkish dotless i is the usual example of a difference.
	 */
	private final Locale LOC_ENG = Locale.ENGLISH;

	/**
	 * Host prefix for every URL built by createAPIURL; the resume hook also inspects it for its
	 * server log line.
	 */
	private String BASIC_URL = "https://beta.pelvario.com"; // Development servers
	/**
	 * The resource paths below are appended directly after API_VERSION, which already ends in a
	 * slash, so they have no leading slash.
	 */
	private String API_VERSION = "/api/v1/";
	private String BASIC_PLAYER = "player/";
	private String BASIC_TUTOR = "tutor/";
	private String BASIC_CONTENTAPP = "contentapp/";
	private String UUID_GAMEPLAY = "gameplay/uuid/";
	private String BASIC_RAWDATA = "rawdata/";

	/**
	 * Sent as query parameters on every request. They stay null until setDeveloperCredentials is
	 * called.
	 */
	private String api_user;
	private String api_key;

	/**
	 * Each of these is assigned only after is_uuid_valid accepts the value, so a non-null value is
	 * always 32 lowercase hex characters.
	 */
	String content_uuid = null;
	String contentapp_uuid = null;
	String subcontent_uuid = null;

	/**
	 * A non-null gameplay_uuid means a gameplay is open locally; it gates createGameplay,
	 * closeGameplay, startPlaying and the game and ebook sends. The _ebook pair parks a parent
	 * gameplay, and -1 marks an id the server has not returned yet.
	 */
	String gameplay_uuid = null;
	String gameplay_ebook_uuid = null;
	/**
	 * Taken from the content app lookup reply; here it only appears in a creation error message.
	 */
	int contentapp_id;
	int gameplay_id = -1;
	int gameplay_ebook_id = -1;

	/**
	 * The current player and its tutor, filled by the player and tutor lookups. A null player UUID
	 * means no player has been chosen yet, which createGameplay and the video send reject.
	 */
	FullPlayer fplayer = new FullPlayer();
	FullTutor tutor = new FullTutor();

	private final static String LOG_TAG = "PelvarioSDK";

	/**
	 * Broadcast action the SDK's receiver listens on. It is also passed to the companion service
	 * as an extra so the reply can come back on this action.
	 */
	private static final String PELVARIO_RECEIVER = "com.pelvario.android.sdk.ReceivePlayer";
	/**
	 * Service action that getPlayerUUIDFromApp resolves and starts to ask for the player UUID.
	 */
	private static final String INFANTIUMAPP_RECEIVER = "com.xamarin.ServicePelvario";

	//Constants for the API
	final static String defaultCategory = "object";
	/**
	 * Together with defaultCategory above, these replace an unknown category, subcategory, element
	 * type, visual type, dimension or animation type on the objects passed to the add methods.
	 */
	final static String defaultSubcategory = "other";
	final static String defaultType = "static_object";
	final static String defaultVisualType = "photo_object";
	final static String defaultDimension = "2d";
	final static String defaultAnimationType = "linear_translation";
	
	/**
	 * Version string passed to every new Rawdata and written into the video pack.
	 */
	String legacy = "1.0.0.0";
	/**
	 * Screen size from setDeviceInfo, used as inclusive upper bounds by the position checks. Both
	 * stay 0 until it is called, so before that only coordinate 0 passes the checks, and
	 * sendVideoRawdata refuses to run.
	 */
	int w_dev, h_dev;
	
	/**
	 * Player UUID assumed when the companion app does not answer in time. setPlayerUUID with this
	 * value skips the server lookup.
	 */
	private final String defaultPlayerUUID = "728bd4a018454777ba2e01a504ab7ad7";
	
	/**
	 * The accumulator for the current gameplay's events and its bookkeeping: declared element and
	 * sound ids, order counters, open animations, the open drag and the start time. The _ebook
	 * pair holds the objects of a parent gameplay while a nested one is open, and restartGameplay
	 * swaps them back.
	 */
	Rawdata rawdata;
	RawdataVars rawdataVars;
	
	Rawdata rawdata_ebook;
	RawdataVars rawdataVars_ebook;
	
	/**
	 * -----------------------------------------------------------------------------
	 * Instance Attributes -- Storage queue to save and retry messages -- Custom
	 * Handler to manage received messages -- Receiver to manage broadcasts -- Timer
	 * for fail tolerance with the Pelvario App
	 */

	private Queue queue;

	/**
	 * Developer callbacks, replaced through setDeveloperHandler. The asynchronous replies and many
	 * validation failures are reported here.
	 */
	private PelvarioAsyncResponseHandler staticResponseHandler = new PelvarioAsyncResponseHandler();
	
	/**
	 * Application context used by the queue, receiver registration and the service lookup.
	 */
	private Context context;

	/**
	 * The flag tracks registration so the teardown paths unregister the receiver only once.
	 */
	private ReceivePlayer receiver = null;
	private Boolean isReceiverRegistered = false;

	Timer timer = new Timer();
	/**
	 * Delay in milliseconds before receiverRunnable falls back to the default player: 10000, that
	 * is ten seconds after getPlayerUUIDFromApp.
	 */
	private final int timeoutTimer = 10000;  //Milliseconds from request to Timeout
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the SDK, so the
	 * fallback runnable runs on that thread.
	 */
	private Handler receiverHandler = new Handler();

	/**
	 * Fires timeoutTimer ms after getPlayerUUIDFromApp unless setPlayerUUID, the pause hook or
	 * clearReceivers removed it first. When the player UUID is still the default placeholder, it
	 * reports player success to the developer with that placeholder. Otherwise it only logs that a
	 * player was already set.
	 */
	private Runnable receiverRunnable = new Runnable() {
		@Override
		public void run() {
			if (fplayer.getPlayer_uuid() == defaultPlayerUUID) {
				Log.e(LOG_TAG,	"Player UUID not received from the Pelvario App. Using default UUID.");
				fplayer.setPlayer_uuid(defaultPlayerUUID);
				staticResponseHandler.onSuccessGetPlayerByUUID();
			} else {
				Log.d(LOG_TAG,	"Timeout of the Receiver, but player was already set.");
			}
		}
	};
	
	/**
	 * -----------------------------------------------------------------------------
	 * Methods
	 */

	/**
	 * 	Constructor. Receives the context used for the queue and the receivers.
	 */
	public Pelvario_SDK(Context context) {

		// resetStartPlaying reads rawdataVars, so it must run after RawdataVars is created. It
		// puts every counter, list and timestamp into its unstarted state.
		rawdata = new Rawdata(legacy);
		rawdataVars = new RawdataVars();
		resetStartPlaying();

		// The queue gets this instance as well as the context.
		queue = new Queue(context, this);
		this.context = context;
		// Replaces the default handler from the field initialiser with another default one.
		// Developer callbacks only arrive after setDeveloperHandler is called.
		staticResponseHandler = new PelvarioAsyncResponseHandler();
	}


	/**
	 * Internal Methods
	 */	

	// .....................................................
	// Raw SDK Methods
	// .....................................................

	void sendApiGetMessage(String url, PelvarioQueueMethods queueMethod) {
		// Saves the request in the queue with its verb, an empty body and the method tag, then
		// triggers queue processing. Nothing is sent directly from here.
		queue.save(url, "GET", "", queueMethod);
		queue.AquireQueueAccess();
	}
	
	/**
	 * Performs the HTTP GET for a queued request. The reply goes asynchronously to the handler
	 * passed in. With a null Context the request is not grouped under any context for
	 * cancellation.
	 */
	void sendApiGetMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(null, qObj.getUrl(), handler);
	}

	/**
	 * POST counterpart of the queued send; data is the JSON body already serialised by the caller.
	 */
	void sendApiPostMessage(String url, String data,
			PelvarioQueueMethods queueMethod) {
		queue.save(url, "POST", data, queueMethod);
		queue.AquireQueueAccess();
	}
	
	void sendApiPostMessage(String url, String data, Boolean async,
			PelvarioQueueMethods queueMethod) {
		
		queue.save(url, "POST", data, queueMethod);
		queue.AquireQueueAccess();
	}
	
	/**
	 * Queues a POST with an empty body; the raw sender then posts it without an entity.
	 */
	void sendApiPostMessage(String url, PelvarioQueueMethods queueMethod) {
		
		queue.save(url, "POST", "", queueMethod);
		queue.AquireQueueAccess();
	}
	
	/**
	 * Sends a queued POST. A non-empty body is encoded as UTF-8 and posted with content type
	 * application/json. A null or empty body, or one whose encoding fails, leaves empty_content
	 * true and is posted without an entity.
	 */
	void sendApiPostMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
	
		ByteArrayEntity entity = null;
		Boolean empty_content = true;
		if (qObj.getRequest() != null) {
			if (qObj.getRequest().length() > 0) {
				try {
					if(Conf.D) Log.v(LOG_TAG, "Preparing the content for the POST request.");
					// Every Java platform supports UTF-8, so this exception is not expected. If it
					// did occur, the request would still go out, without a body.
					entity = new ByteArrayEntity(qObj.getRequest().getBytes("UTF-8"));
					empty_content = false;
				} catch (UnsupportedEncodingException uee) {
					Log.w(LOG_TAG, "Exception when retrieving message content from the queue.");
				}
			}
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		if (empty_content){
			if(Conf.D) Log.v(LOG_TAG, "Sending POST request - Type A.");
			client.post(qObj.getUrl(), handler);
		} else {
			if(Conf.D) Log.v(LOG_TAG, "Sending POST request - Type B.");
			client.post(null, qObj.getUrl(), entity, "application/json",
					handler);
		}
	}
	
		

	/**
	 * 	Return to the Pelvario app, trying each known package in turn. If none can be launched, the current app is minimized.
	 */
	
	@Override
	public Boolean returnToPelvarioApp(Activity activ){
		// Tries three launch packages in turn, and each attempt runs only if the one before it
		// threw. For a package that is not installed, getLaunchIntentForPackage returns null and
		// startActivity then throws, which moves on to the next package. If all three fail, the
		// current task goes to the background and false is returned.
		Boolean success = false;
		Intent LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.telefonica");		
		try {
			activ.startActivity(LaunchIntent);
			if(Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (tel)");
			success = true;
		} catch (Exception e) {
			LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("pelvario.Monodroid");
			
			try {
				activ.startActivity(LaunchIntent);
				if(Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (mono)");
				success = true;
			} catch (Exception e1) {
				LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.pelvario");
				
				try {
					activ.startActivity(LaunchIntent);
					if(Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (inf)");
					success = true;
				} catch (Exception e2) {
					if(Conf.D) Log.i(LOG_TAG, "Pelvario App couldn't be launched. Minimizing the current App.");
					// moveTaskToBack(true) works from any activity in the task, so the whole app
					// is hidden even when activ is not the root activity.
					activ.moveTaskToBack(true);
				}
			}
			
		}
		return success;
	}
	
	// .....................................................
	// General SDK Methods
	// .....................................................

	/**
	 * 	Method created to clean the queue in the database
	 * 
	 */

	public void disposeDB() {
		// Both the truncation and the log run only when Conf.D is set; with the debug flag off,
		// this method does nothing.
		if (Conf.D)
			queue.truncateDataBase();
		if (Conf.D)
			Log.d(LOG_TAG, "-- DB Cleaned --");
	}

	/**
	 * 	Method created to validate a UUID string
	 * 
	 */
	private Boolean is_uuid_valid(String uuid_string) {

		// Accepts only the 32-character lowercase hex form without dashes. A dashed UUID is 36
		// characters and fails the length test; upper-case hex fails the pattern. Null fails
		// first, so matches is never called on it. createFinalGameplay produces exactly this form
		// by removing the dashes.
		if (uuid_string != null && uuid_string.length() == 32
				&& uuid_string.matches("[0-9a-f]{32}")) {
			return true;
		}
		return false;
	}

	/**
	 * General Settings
	 */	
	
	@Override
	public void setDeviceInfo(int widthPixels, int heightPixels) throws IllegalArgumentException {
		
		// Both sides must be strictly positive. Otherwise it throws and keeps the previous size.
		// The size is stored here for the bound checks of the event methods and in the current
		// rawdata for the packed payload.
		if(heightPixels > 0 && widthPixels > 0){
		
			this.h_dev = heightPixels;
			this.w_dev = widthPixels;
			this.rawdata.setH(h_dev);
			this.rawdata.setW(w_dev);
	
			if (Conf.D)
				Log.d(LOG_TAG, "-- Device info set. W: " + this.rawdata.getW() +
						" - H: " + this.rawdata.getH() + " --");
		} else {
			throw new IllegalArgumentException("Error: Device dimensions cannot be negative or 0.");
		}
	}
	
	@Override
	public void setDeveloperCredentials(String api_user, String api_key) {
		// No validation happens here; wrong credentials only show up later, as a 401 status in the
		// failure callbacks.
		this.api_user = api_user;
		this.api_key = api_key;

		// The log line shows the username but not the key.
		if (Conf.D)
			Log.d(LOG_TAG, "-- Api username " + this.api_user + " and api_key set --");
	}

	@Override
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
		// The handler is stored as given, null included. The log line runs only for a non-null
		// handler, and every later callback uses the field directly.
		this.staticResponseHandler = handler;
		if (this.staticResponseHandler != null && Conf.D) {
			Log.d(LOG_TAG, "-- Handler correctly set --");
		}
	}

	// .....................................................
	// Content App SDK methods
	// .....................................................	

	void onSuccesGetContentAppByUUID(int statusCode,
			JSONObject content) {
		// Reads the first entry of the reply's 'objects' list and keeps its numeric id. An empty
		// list is reported as not found. A missing key or a wrong type is reported as a JSON
		// error. Both go through onFailureContentApp.
		try {
			JSONArray objects_array = content.getJSONArray("objects");
			
			if(objects_array.length()>0){
				JSONObject contentObj = objects_array.getJSONObject(0);
	
				this.contentapp_id = contentObj.getInt("id");
	
				Log.d(LOG_TAG, "--- ContentApp found ---");
				this.staticResponseHandler.onSuccessContentApp();
	
			} else {
				String message = "--- ContentApp Not found ---";
				Log.e(LOG_TAG, message);
				this.staticResponseHandler.onFailureContentApp(message);
			}		
				
		} catch (JSONException e) {
			String message = "JSONError when parsing the content app.";
			Log.e(LOG_TAG, message);
			this.staticResponseHandler.onFailureContentApp(message);
		}
	}

	
	/**
	 * Maps the HTTP status to a message. An error that is not an HttpResponseException, for
	 * example a connection failure, makes the cast throw ClassCastException, and a null error
	 * makes it throw NullPointerException. Both end in the catch, which produces the generic
	 * connection message.
	 */
	void onFailureGetContentAppByUUID(Throwable error,
			JSONObject content) {

		String message = "";

		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 401:
				message = "Error GetContentAppByUUID: The api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error GetContentAppByUUID: Most likely wrote a wrong URL.";
				break;
			case 404:
				message = "Error GetContentAppByUUID: Wrong URL.";
				break;
			case 500:
				message = "Internal Error GetContentAppByUUID: Please, try again later.";
				break;
			default:
				message = "Error GetContentAppByUUID: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error GetContentAppByUUID: Exception when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureContentApp(message);
	}
	
	@Override
	public PelvarioResponse setContentAppUUID(String _contentapp_uuid) {

		// Valid only means the lookup was queued; the server's answer arrives later through the
		// handler. An invalid id returns InvalidUUID and leaves the previous contentapp_uuid and
		// any earlier lookup result untouched.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (!is_uuid_valid(_contentapp_uuid)) {
			Log.e(LOG_TAG, "Invalid ContentApp UUID: '" + _contentapp_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		} else {
			this.contentapp_uuid = _contentapp_uuid;
			getContentAppByUUID(_contentapp_uuid);
		}

		return response;

	}

	/**
	 * The argument is not part of the URL. The id reaches the server through the contentapp_uuid
	 * query parameter that createAPIURL reads from the field, so the field must be assigned before
	 * this call, as setContentAppUUID does.
	 */
	private void getContentAppByUUID(String contentapp_uuid) {
		sendApiGetMessage(createAPIURL(BASIC_CONTENTAPP),
				PelvarioQueueMethods.ContentAppByUUID);
	}

	
	// .....................................................
	// SubContent UUID
	// .....................................................

	@Override
	public PelvarioResponse setSubContentUUID(String _subcontent_uuid) {

		// Only stores the id, and only when it is valid; no request is made.
		// createGameplay(String) overwrites it and restartGameplay clears it, so it lasts until
		// the gameplay ends.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (!is_uuid_valid(_subcontent_uuid)) {
			Log.e(LOG_TAG, "Invalid SubContent UUID: '" + _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		} else {
			this.subcontent_uuid = _subcontent_uuid;
		}

		return response;

	}

	// .....................................................
	// Content UUID
	// .....................................................

	@Override
	public PelvarioResponse setContentUUID(String _content_uuid) {

		// Stored locally only. createGameplay() without arguments and the ebook and video sends
		// need it, and restartGameplay leaves it set.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (!is_uuid_valid(_content_uuid)) {
			Log.e(LOG_TAG, "Invalid Content UUID: '" + _content_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		} else {
			this.content_uuid = _content_uuid;
		}

		return response;

	}

	// .....................................................
	// Player UUID SDK methods
	// .....................................................

	//----ON SUCCESS GET PLAYER BY UUID-------------------
	void onSuccessGetPlayerByUUID(int statusCode,
			JSONObject content) {
		// First step of a two-request chain. It fills the player from the first result, then
		// queues the tutor lookup. The developer hears of success only when the tutor reply has
		// been handled.
		try {
			JSONArray objects_array = content.getJSONArray("objects");
			// An empty 'objects' list makes getJSONObject(0) throw JSONException, which is
			// reported below as a parse failure.
			JSONObject player_json = objects_array.getJSONObject(0);

			fplayer.setPlayer_id(player_json.getInt("id"));
			fplayer.setNickname(player_json.get("nickname").toString());
			fplayer.setMonths(player_json.getInt("months"));
			fplayer.setPlayer_uuid(player_json.get("player_uuid").toString());
			fplayer.setSex(player_json.getString("sex"));
			
			// The tutor arrives as a resource path, and the last segment is its numeric id. For
			// example, '/api/v1/tutor/42' splits into ['', 'api', 'v1', 'tutor', '42'] and yields
			// 42.
			String[] tut = player_json.get("tutor").toString().split("/");
			fplayer.setTutor_id(Integer.parseInt(tut[tut.length - 1]));			
			getTutorById(this.fplayer.tutor_id, "getPlayerByUUID");
			
		} catch (JSONException e) {
			String message = "JSONError when parsing player/tutor.";
			Log.e(LOG_TAG, message);
			this.staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}

	/**
	 * Same status mapping as the other lookups, with player-specific texts; anything that is not
	 * an HTTP status error gets the connection message.
	 */
	void onFailureGetPlayerByUUID(Throwable error,
			JSONObject content) {

		String message = "";

		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 401:
				message = "Error GetPlayerByUUID: The api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error GetPlayerByUUID: The nickname of the player already exists for the given parent/teacher";
				break;
			case 404:
				message = "Error GetPlayerByUUID: Wrong URL";
				break;
			case 500:
				message = "Internal Error GetPlayerByUUID: Please, try again later.";
				break;
			default:
				message = "Error GetPlayerByUUID: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error GetPlayerByUUID: Exception when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureGetPlayerByUUID(message);
	}
	
	/**
	 * Variant used when no error object exists; it reports a fixed message through the same
	 * developer callback.
	 */
	void onFailureGetPlayerByUUID() {

		String message = "Failed to get the player from the Pelvario API.";
		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureGetPlayerByUUID(message);
	}

	//----GET PLAYER BY UUID-------------------
	private void getPlayerByUUID(String player_uuid) {
		
		// The UUID is stored before the request is queued, so the player counts as selected for
		// createGameplay and the sends even if the lookup later fails.
		this.fplayer.setPlayer_uuid(player_uuid);

		// The resource already carries a query ('player/?player_uuid=...'), so createAPIURL
		// appends the credentials with '&'.
		sendApiGetMessage(createAPIURL(BASIC_PLAYER + "?player_uuid=" + player_uuid),
				PelvarioQueueMethods.PlayerByUUID);

	}

	@Override
	public PelvarioResponse setPlayerUUID(String _player_uuid) {

		PelvarioResponse response = PelvarioResponse.Valid;

		if (!is_uuid_valid(_player_uuid)) {
			Log.e(LOG_TAG, "Invalid Player UUID: '" + _player_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
		} else {
			
			// A valid UUID, from the developer or from the companion app's reply, cancels the
			// pending default-player fallback.
			receiverHandler.removeCallbacks(receiverRunnable); 
			
			if(Conf.D) Log.i(LOG_TAG, "Entered setPlayerUUID: " + _player_uuid);
			
			// The placeholder is never looked up on the server. Nothing is stored either, so the
			// player UUID keeps its current value and no success callback follows.
			if (_player_uuid.equals(defaultPlayerUUID)){
				//No need to call the API with that player_uuid.
			} else {
				getPlayerByUUID(_player_uuid);
			}
		}

		return response;

	}

	/**
	 * Asks the companion app for the player UUID and arms the fallback. The placeholder is stored
	 * first if no player is set, so player checks pass even before a reply. When resume handling
	 * is deactivated, the receiver is registered here by calling the resume hook. Its own
	 * deactivation check stops it from calling back into this method, so there is no recursion.
	 */
	public void getPlayerUUIDFromApp() {

		if (this.fplayer.getPlayer_uuid() == null){
			this.fplayer.setPlayer_uuid(defaultPlayerUUID);	
		}
		
		if (Conf.resumeAndPauseDeactivated) {
			onResumePelvario();
		}
		
		// Removing before posting keeps at most one fallback pending, however often this method is
		// called.
		receiverHandler.removeCallbacks(receiverRunnable);
		receiverHandler.postDelayed(receiverRunnable, timeoutTimer);
		
		// Send the intent to Xamarin app
		Intent intent = new Intent(INFANTIUMAPP_RECEIVER);
		intent.putExtra("BroadCastToPelvario", PELVARIO_RECEIVER);
		// The service is resolved explicitly and started only if an installed package declares it.
		// Otherwise no request goes out, and after ten seconds the fallback alone decides the
		// player.
		ResolveInfo app = this.context.getPackageManager().resolveService(intent, 0);
		if (app != null) {
			// Setting the class name turns the action intent into an explicit intent for the
			// resolved service.
			intent.setClassName(app.serviceInfo.packageName, app.serviceInfo.name);
			this.context.startService(intent);
		}
		
		if(Conf.D) Log.i(LOG_TAG, "Entered the getPlayerUUIDFromApp func. Waiting for reply.");
	}
	
	//-----GET TUTOR BY ID----------------------------------------------------
	void onSuccessGetTutorById(int statusCode, JSONObject content) {
		// Unlike the player reply, the tutor reply is a single object, not an 'objects' list.
		// Finishing this step is what reports player success to the developer.
		try {
			this.tutor.setTutor_id(content.getInt("id"));
			this.tutor.setSex(content.get("sex").toString());
			this.tutor.setTutor_uuid(content.get("userprofile_uuid").toString());
			this.staticResponseHandler.onSuccessGetPlayerByUUID();
		} catch (JSONException e) {
			String message = "JSONError when parsing player/tutor.";
			Log.e(LOG_TAG, message);
			this.staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}

	/**
	 * Tutor failures are reported through the player failure callback, because this lookup is the
	 * second half of selecting a player. A 403 status has no case of its own here and gets the
	 * default message.
	 */
	void onFailureGetTutorById(Throwable error, JSONObject content) {

		String message = "";
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 401:
				message = "Error GetTutorById: The api username or api_key may be incorrect.";
				break;
			case 404:
				message = "Error GetTutorById: Wrong URL. Tutor not obtained.";
				break;
			case 500:
				message = "Internal Error GetTutorById: Please, try again later.";
				break;
			default:
				message = "Error GetTutorById: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error GetTutorById: Exception when connecting the server. Please, try again later.";
		}
		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureGetPlayerByUUID(message);
	}
	
	/**
	 * Queues a GET for 'tutor/' plus the numeric id, for example 'tutor/42'.
	 */
	private void getTutorById(int tutorID, String calledBy) {
		sendApiGetMessage(createAPIURL(BASIC_TUTOR + tutorID), PelvarioQueueMethods.TutorByID);
	}


	// .....................................................
	// Grouping SDK methods
	// .....................................................

	void onSuccessCreateFinalGameplay(int statusCode, JSONObject content) {
		// Stores the server-assigned id of the gameplay just created. A reply without a numeric id
		// closes the local gameplay again through restartGameplay before the failure is reported.
		try {
			this.gameplay_id = content.getInt("id");
		} catch (JSONException e) {
			this.staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: " + this.fplayer.player_id + " . ContentAppId: " + this.contentapp_id);
			restartGameplay();
			return;
		}
		this.staticResponseHandler.onSuccessCreateGameplay();
	}

	/**
	 * Any server failure first rolls the local gameplay back through restartGameplay, so
	 * createGameplay can be called again. If a parent gameplay is parked, it becomes current
	 * again.
	 */
	void onFailureCreateFinalGameplay(Throwable error,
			JSONObject content) {

		String message = "";
		restartGameplay();
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 401:
				message = "Error CreateGameplay: The api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error CreateGameplay: Most likely wrote a wrong URL.";
				break;
			case 404:
				message = "Error CreateGameplay: Wrong URL.";
				break;
			case 500:
				message = "Internal Error CreateGameplay: Please, try again later.";
				break;
			default:
				message = "Error CreateGameplay: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error CreateGameplay: Exception when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureCreateGameplay(message);
	}

	/**
	 * Builds the creation body and generates the gameplay UUID on the device. gameplay_uuid is
	 * therefore set, and events can be recorded against it, before the server has answered. The
	 * body carries the content app, the player, is_playing true and, for a nested gameplay, the
	 * parent's UUID as parent_gp.
	 */
	private void createFinalGameplay() {

		String player_uuid = fplayer.getPlayer_uuid();
		JSONObject json = new JSONObject();

		try {

			json.put("contentapp_uuid", this.contentapp_uuid);
			json.put("player_uuid", player_uuid);
			
			json.put("is_playing", true);
			
			// When a gameplay UUID is already set, it becomes the parent. Its id, UUID and rawdata
			// objects move into the _ebook fields, and fresh rawdata objects take their place,
			// which restartGameplay later swaps back.
			if (this.gameplay_uuid != null) {
				if (Conf.D) Log.i(LOG_TAG, "--- Stored previously existing Ebook Gameplay ---");
				json.put("parent_gp", this.gameplay_uuid);
				this.gameplay_ebook_id = this.gameplay_id;
				this.gameplay_ebook_uuid = this.gameplay_uuid;
				
				//We pass all the ebook info to the shadow rawdata object
				this.rawdata_ebook = this.rawdata;
				this.rawdataVars_ebook = this.rawdataVars;
				
				this.rawdata = new Rawdata(this.legacy);
				this.rawdataVars = new RawdataVars();
			} 
			
			//Compulsory field
			this.gameplay_uuid = UUID.randomUUID().toString()
					.replace("-", "");
			json.put("gameplay_uuid", this.gameplay_uuid);

			if (Conf.D) Log.i(LOG_TAG, "--- Creating new Gameplay  " + gameplay_uuid + " ---");

			// Removes every backslash from the serialised JSON, so escaped forward slashes such as
			// '\/' reach the server as plain '/'.
			String data = json.toString().replace("\\", "");

			sendApiPostMessage(createAPIURL(UUID_GAMEPLAY), data, PelvarioQueueMethods.CreateGameplay);
			// For a first gameplay, gameplay_id is still -1. If it holds the id of an earlier
			// gameplay, that id, the UUID just generated and the current rawdata objects move into
			// the _ebook fields, and fresh rawdata objects are started.
			if(this.gameplay_id != -1) {                
                this.gameplay_ebook_id = this.gameplay_id;
                this.gameplay_ebook_uuid = this.gameplay_uuid;
               
                this.rawdata_ebook = this.rawdata;
                this.rawdataVars_ebook = this.rawdataVars;
                
                this.rawdata = new Rawdata(this.legacy);
                this.rawdataVars = new RawdataVars();
			}
		} catch (Exception e) {
			this.staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: " + this.fplayer.getPlayer_uuid() + " . ContentAppId: " + this.contentapp_uuid);
		}
	}

	/**
	 * Checks run in a fixed order: valid subcontent UUID, a player set, no gameplay open. The
	 * first problem is reported both as the return code and through onFailureCreateGameplay. Valid
	 * means the creation request was queued, not that the server accepted it.
	 */
	@Override
	public PelvarioResponse createGameplay(String _subcontent_uuid) {

		PelvarioResponse response = PelvarioResponse.Valid;

		if (!is_uuid_valid(_subcontent_uuid)) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: Invalid SubContent UUID: '" + _subcontent_uuid + "'");
			response = PelvarioResponse.InvalidUUID;
			Log.e(LOG_TAG, "Create Gameplay: Invalid SubContent UUID: '"
					+ _subcontent_uuid + "'");
		}  else if (this.fplayer.getPlayer_uuid() == null) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
		} else if (this.gameplay_uuid != null) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");

			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '"
						+ gameplay_uuid + "'");
		} else {
			this.subcontent_uuid = _subcontent_uuid;
			createFinalGameplay();
		}

		return response;
	}

	/**
	 * Same checks, except that it requires a content UUID set earlier instead of a subcontent
	 * argument. subcontent_uuid is left as it is.
	 */
	@Override
	public PelvarioResponse createGameplay() {

		PelvarioResponse response = PelvarioResponse.Valid;

		if (this.fplayer.getPlayer_uuid() == null) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
			response = PelvarioResponse.InvalidPlayer;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Player not selected");
		} else if (this.content_uuid == null) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: Content UUID not informed yet");
			response = PelvarioResponse.ContentUuidNotSet;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: ContentUUID not set");
		} else if (this.gameplay_uuid != null) {
			this.staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
			response = PelvarioResponse.GamePlayAlreadyOpen;
			if (Conf.D)
				Log.e(LOG_TAG, "Create Gameplay: Gameplay already open: '"
						+ gameplay_uuid + "'");
		} else {
			createFinalGameplay();
		}

		return response;
	}

	// .....................................................
	// close gameplay
	// .....................................................

	void onSuccessCloseGameplay(int statusCode, JSONObject content) {
		// closeGameplay reset the local state when it queued this request, so only the developer
		// is notified here.
		this.staticResponseHandler.onSuccessCloseGameplay();
	}
	
	/**
	 * Status mapping for the close request. Nothing local is restored on failure, because
	 * closeGameplay has already reset the gameplay.
	 */
	void onFailureCloseGameplay(Throwable error, JSONObject content) {
		String message = "";
		
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 401:
				message = "Error CloseGameplay: The api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error CloseGameplay: Most likely wrote a wrong URL.";
				break;
			case 404:
				message = "Error CloseGameplay: Wrong URL.";
				break;
			case 500:
				message = "Internal Error CloseGameplay: Please, try again later.";
				break;
			default:
				message = "Error CloseGameplay: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error CloseGameplay: Exception when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureCloseGameplay(message);
	}
	
	@Override
	public PelvarioResponse closeGameplay() {

		PelvarioResponse response = PelvarioResponse.Valid;

		if (this.gameplay_uuid == null) {
			this.staticResponseHandler.onFailureCloseGameplay("Error: Gameplay not created.");
			response = PelvarioResponse.GameplayNotCreated;
			if (Conf.D)
				Log.w(LOG_TAG, "Close Gameplay: Gameplay not created.");
		} else {
			// Posts {"gameplay_uuid": ...} to 'gameplay/uuid/finish/'.
			String GameplayURI = UUID_GAMEPLAY + "finish/";
				
			JSONObject json = new JSONObject();

			try {
				json.put("gameplay_uuid", this.gameplay_uuid);
				
				String data = json.toString().replace("\\", "");

				Log.i(LOG_TAG, "--- Gameplay Closed ---");
				sendApiPostMessage(createAPIURL(GameplayURI), data,
						PelvarioQueueMethods.CloseGameplay);
			} catch (JSONException je) {
				this.staticResponseHandler.onFailureCloseGameplay("JSON Exception. PlayerUUID: " + this.fplayer.getPlayer_uuid());
			}
		}
		// Runs on every path, including when no gameplay was open or the JSON failed. It clears
		// the subcontent id, open animations, accumulated rawdata and counters, and a parked
		// parent gameplay becomes current again.
		restartGameplay();
		
		return response;
	}

	// .....................................................
	// Used in SDK.
	// .....................................................

	private PelvarioResponse checkCategories(String category, String subcategory) {

		// Each category that has a subcategory list needs a subcategory from that list. A category
		// not named in this chain always returns Valid. For example, ('animal', x) is rejected
		// unless x is in the animal list. Callers check both arguments for null before calling,
		// because category.equals would throw on null.
		if (category.equals("polygon") 
			&& ! rawdataVars.possiblePolygonSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("animal") 
			&& ! rawdataVars.possibleAnimalSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("person") 
			&& ! rawdataVars.possiblePersonSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("object") 
			&& ! rawdataVars.possibleObjectSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("puzzle") 
			&& ! rawdataVars.possiblePuzzleSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("bodypart") 
			&& ! rawdataVars.possibleBodyPartsSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("presence") 
			&& ! rawdataVars.possiblePresenceSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;	
		} else if (category.equals("plant") 
			&& ! rawdataVars.possiblePlantSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;
		} else if (category.equals("drawing") 
			&& ! rawdataVars.possibleDrawingSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;
		} else if (category.equals("musicalinstrument") 
			&& ! rawdataVars.possibleMusicalInstrumentSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;
		} else if (category.equals("vehicle") 
			&& ! rawdataVars.possibleVehicleSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;
		} else if (category.equals("clothing") 
			&& ! rawdataVars.possibleClothingSubcategories.contains(subcategory)){
			return PelvarioResponse.InvalidElementSubcategory;
			
		} 
			
		return PelvarioResponse.Valid;
		
	}

	/**
	 * Ends the local gameplay. With a parked parent, the parent's UUID, id and rawdata objects
	 * become current and the parked UUID is cleared; without one, no gameplay is open anymore.
	 * Open animations are then closed, and the rawdata now current is cleared together with all
	 * counters.
	 */
	private void restartGameplay() {
		this.subcontent_uuid = null;
		
	    /*if gameplay_ebook_uuid exists, then it restart all the ebook params and dont clean all the variables*/
        if (this.gameplay_ebook_uuid != null){
                this.gameplay_uuid = this.gameplay_ebook_uuid;
                this.gameplay_id = this.gameplay_ebook_id;
                
                this.rawdataVars = this.rawdataVars_ebook;
                this.rawdata = this.rawdata_ebook;
                this.gameplay_ebook_uuid = null;
        } else {
                this.gameplay_uuid = null;
                this.gameplay_id = -1;
        }
        
        // closeOpenAnimation writes an entry into rawdata for each open animation, and resetData
        // on the next line discards those entries along with everything else.
        closeOpenAnimation();
        rawdata.resetData();
        resetStartPlaying();
	}
	
	/**
	 * Returns milliseconds since startPlaying, or 0 when playing has not started or was reset, so
	 * every event recorded in that state gets time 0. Example: startPlaying at 1,000,000 ms and an
	 * event at 1,002,500 ms give 2500.
	 */
	private long setTimestamp(){
		long happens;  
		if (rawdataVars.startRawdata != DefaultValues.unstarted_rawdata){
			happens = System.currentTimeMillis() - rawdataVars.startRawdata;
		} else {
			happens = 0;
		}
		return happens;
	}
	
	// .....................................................
	// Used to set up the grouping data.
	// .....................................................

	@Override
	public PelvarioResponse startPlaying() {

		// Requires an open gameplay. A second call is not rejected; it moves time zero forward for
		// every later event.
		if (this.gameplay_uuid == null) {
			if (Conf.D)
				Log.w(LOG_TAG, "Null Gameplay UUID sent");
			return PelvarioResponse.GameplayNotCreated;
		}
		
		rawdataVars.startRawdata = System.currentTimeMillis();

		return PelvarioResponse.Valid;
	}

	/**
	 * Clears the bookkeeping of the current rawdata: declared element and sound ids, open
	 * animations, the open drag and all order counters. It also puts the start, drag and batch
	 * timestamps back to their unstarted markers. Afterwards events may refer only to ids declared
	 * again, and every order sequence restarts at 1 because the counters are raised before use.
	 */
	private void resetStartPlaying() {
		rawdataVars.element_ids.clear(); 
		rawdataVars.sound_ids.clear(); 
		rawdataVars.startRawdata = DefaultValues.unstarted_rawdata;	
		
		rawdataVars.startDragging = DefaultValues.unstarted_dragging;
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;  
		
		rawdataVars.order_TNO = 0; 
		rawdataVars.order_TOO =  0;
		rawdataVars.order_dragging = 0; 
		rawdataVars.element_id = null; 
		rawdataVars.pos_dragging = null; 
		rawdataVars.order_anim = 0; 

		rawdataVars.tempAnim_ids.clear(); 
		rawdataVars.tempAnim.clear();  
	}
	
	@Override
	public PelvarioResponse setSuccesses(int successes) {

		// Zero is accepted. A negative count returns NegativeInteger and keeps the stored value.
		if (successes < 0) {
			if (Conf.D)
				Log.w(LOG_TAG, "Negative amount of successes");
			return PelvarioResponse.NegativeInteger;
		} else {
			this.rawdata.setSuccesses(successes);
			return PelvarioResponse.Valid;
		}
	}

	@Override
	public PelvarioResponse setFailures(int fails) {
		// Same rule as setSuccesses: zero is allowed and negatives leave the stored value
		// unchanged.
		if (fails < 0) {
			if (Conf.D)
				Log.w(LOG_TAG, "Negative amount of failures");
			return PelvarioResponse.NegativeInteger;
		} else {
			this.rawdata.setFails(fails);
			return PelvarioResponse.Valid;
		}
	}

	// .....................................................
	// Elements Methods
	// .....................................................

	@Override
	public PelvarioResponse addElement(Element element) {

		// Hard errors (null, duplicate id, position off screen) return at once and record nothing.
		// Soft errors (oversized, unknown category, subcategory, type, visual type or dimension)
		// fix the value where a default exists, still record the element, and return the code of
		// the last one found. Example: an unknown type plus an unknown dimension is stored as
		// 'static_object' and '2d' and returns InvalidElementDimension.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (element == null) {
			if (Conf.D)
				Log.e(LOG_TAG, "Added null Element");
			return PelvarioResponse.EmptyElement;
		} else if (rawdataVars.element_ids.contains(element.getId())) {
			if (Conf.D)
				Log.w(LOG_TAG, "Repeated element: " + element.getId());
			return PelvarioResponse.NonUniqueElementId;
		} else if (element.getPos().get(0) > w_dev
				|| element.getPos().get(1) > h_dev || element.getPos().get(0) < 0
				|| element.getPos().get(1) < 0) {
			// Coordinates must lie in 0..w_dev and 0..h_dev inclusive. Before setDeviceInfo both
			// bounds are 0, so only (0, 0) passes.
			if (Conf.D)
				Log.e(LOG_TAG,
						"Element positions exceed the Device Screen. " +
						"Check the documentation for more info about this error.");
			return PelvarioResponse.InvalidElementPosition;
		}
		
		//Check element size constraints
		if (element.getSize().get(0) > w_dev
			|| element.getSize().get(1) > h_dev) {
			// An oversized element is still recorded; only the response code signals it, and any
			// later soft error below replaces that code.
			if (Conf.D)
				Log.w(LOG_TAG, "Element size exceeds the Device Screen");
						response = PelvarioResponse.InvalidElementSize;
		} 
		
		/*
		 * Check if the category is a valid category. 
		 * If NOT: element category = defaultCategory = 'object'.
		 */  
		if (element.getCategory() != null && !rawdataVars.possibleCategories.contains(element.getCategory())){
			// A null category skips both this check and the subcategory check, so the element is
			// stored with a null category.
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Element category: '"
						+ element.getCategory() + "'");
			element.setCategory(defaultCategory);
			element.setSubcategory(defaultSubcategory);
			response = PelvarioResponse.InvalidElementCategory;
		}
		
		/*
		 * Check if the subcategory is a valid subcategory. 
		 * If NOT: element category = defaultCategory = 'object';
		 * 		   element subcategory = defaultSubcategory = 'other'.
		 */
		if (element.getSubcategory() != null && element.getCategory() != null && !checkCategories(element.getCategory(), element.getSubcategory()).equals(PelvarioResponse.Valid)){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Element subcategory: '"
						+ element.getSubcategory() + "'");
			element.setCategory(defaultCategory);
			element.setSubcategory(defaultSubcategory);
			response = PelvarioResponse.InvalidElementSubcategory;
		}
		
		/*
		 * Check if the type is a valid type. 
		 * If NOT: element type = defaultType = 'static_object';
		 */
		if (!rawdataVars.possibleElementTypes.contains(element.getType())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Element type: '"
						+ element.getType() + "'");
			element.setType(defaultType);
			response = PelvarioResponse.InvalidElementType;
		}
		
		/*
		 * Check if the visual_type is a valid visual_type. 
		 * If NOT: element visual_type = defaultVisualType = 'photo_object';
		 */
		if (!rawdataVars.possibleElementSubTypes.contains(element.getVisual_type())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Element visual type: '"
						+ element.getVisual_type() + "'");
			element.setVisual_type(defaultVisualType);
			response = PelvarioResponse.InvalidElementSubType;
		}
		
		/*
		 * Check if the dimension is a valid dimension. 
		 * If NOT: element dimension = defaultDimension = '2d';
		 */
		if (!rawdataVars.possibleElementDimensions.contains(element.getDimension())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Element dimensions: '"
						+ element.getDimension() + "'");
			element.setDimension(defaultDimension);
			response = PelvarioResponse.InvalidElementDimension;
		}
		
		// Within addElements, every element of the batch shares the timestamp taken once when the
		// batch starts. A single call takes its own time.
		long appears;
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add) {
			appears = setTimestamp();
		} else {
			appears = rawdataVars.multipleAddTimestamp;
		}
		
		// The id is reserved before the JSON is built, so after a JSONError it still counts as
		// declared and cannot be added again.
		rawdataVars.element_ids.add(element.getId());

		JSONObject object_elem = new JSONObject();

		try {
			object_elem.put("id", element.getId());
			object_elem.put("type", element.getType());
			object_elem.put("visual_type", element.getVisual_type());
			object_elem.put("dimension", element.getDimension());

			JSONObject size = new JSONObject();
			size.put("w", element.getSize().get(0));
			size.put("h", element.getSize().get(1));
			// A third component is optional. A missing z size is omitted, while a missing z
			// position is written as 0.
			if (element.getSize().size() > 2) {
				size.put("z", element.getSize().get(2));
			}
			object_elem.put("size", size);
			// Colour is the only field written through jsonPutParam, so a null colour appears as
			// JSON null instead of being dropped.
			jsonPutParam(object_elem, "color", element.getColor());

			object_elem.put("category", element.getCategory());
			object_elem.put("subcategory", element.getSubcategory());
			object_elem.put("x_pos", element.getPos().get(0));
			object_elem.put("y_pos", element.getPos().get(1));
			if (element.getPos().size() > 2) {
				object_elem.put("z_pos", element.getPos().get(2));
			}else {
				object_elem.put("z_pos", 0);
			}
			object_elem.put("visibility", element.getVisibility());
			object_elem.put("alpha", element.getAlpha());
			object_elem.put("appears", appears);

			// extra_fields array with dynamic fields (0 or more)
			JSONArray d_fields_array = new JSONArray();
			
			// Each extra field is converted recursively, including its nested fields. Any
			// conversion error aborts this element with JSONError, even though its id is already
			// reserved.
			for (int i = 0; i < element.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(element
						.getExtra_fields().get(i)));
			}
			object_elem.put("extra_fields", d_fields_array);
			this.rawdata.setElement(object_elem);

			if (Conf.D)
				Log.i(LOG_TAG, "Added element: '" + element.getId() + "'");
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when adding single element from list.");
			response = PelvarioResponse.JSONError;
		}

		return response;
	}

	@Override
	public PelvarioResponse addElements(List<Element> elements) {

		// An empty list is rejected with EmptyElement and nothing is recorded.
		if (elements.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Elements array");
			return PelvarioResponse.EmptyElement;
		}
		// All elements of the batch get this one 'appears' time. The marker is put back to
		// unstarted on every exit, so later single calls take their own time again.
		rawdataVars.multipleAddTimestamp = setTimestamp();  
		for (int i = 0; i < elements.size(); i++) {
			PelvarioResponse res = addElement(elements.get(i));
			// Stops at the first result that is not Valid, including soft errors that did record
			// that element. Earlier elements stay recorded, and later ones are not added.
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;  
		return PelvarioResponse.Valid;
	}

	// .....................................................
	// Sounds Methods
	// .....................................................

	@Override
	public PelvarioResponse addSound(Sound sound) {

		// Same handling as addElement for null input and duplicate ids, followed by category and
		// subcategory fixing. A sound has no position, size or type checks.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (sound == null) {
			if (Conf.D)
				Log.e(LOG_TAG, "Null Sound");
			return PelvarioResponse.EmptySound;
		}

		// Sound ids live in a list separate from element ids, so a sound and an element may share
		// an id.
		if (rawdataVars.sound_ids.contains(sound.getId())) {
			if (Conf.D)
				Log.e(LOG_TAG, "Repeated sound id: " + sound.getId());
			return PelvarioResponse.NonUniqueSoundId;
		}
		
		/*
		 * Check if the category is a valid category. 
		 * If NOT: element category = defaultCategory = 'object'.
		 */                                   
		if (sound.getCategory() != null && !rawdataVars.possibleCategories.contains(sound.getCategory())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Sound category: '"
						+ sound.getCategory() + "'");
			sound.setCategory(defaultCategory);
			sound.setSubcategory(defaultSubcategory);
			response = PelvarioResponse.InvalidSoundCategory;
		}
		
		/*
		 * Check if the subcategory is a valid subcategory. 
		 * If NOT: element category = defaultCategory = 'object';
		 * 		   element subcategory = defaultSubcategory = 'other'.
		 */
		if (sound.getSubcategory() != null && sound.getCategory() != null && !checkCategories(sound.getCategory(), sound.getSubcategory()).equals(PelvarioResponse.Valid)){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Sound subcategory: '"
						+ sound.getSubcategory() + "'");
			sound.setCategory(defaultCategory);
			sound.setSubcategory(defaultSubcategory);
			response = PelvarioResponse.InvalidSoundSubcategory;
		}

		long appears;
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add) {
			appears = setTimestamp();
		} else {
			appears = rawdataVars.multipleAddTimestamp;
		}
		
		/*
		 * rawdata data structures in which the data is going to be packed to send to
		 * the server. They are in different packs to make checkups easier
		 */

		rawdataVars.sound_ids.add(sound.getId());

		// The id is already reserved at this point, so a JSONError below still blocks that id from
		// being added again.
		JSONObject object_sound = new JSONObject();
		try {
			object_sound.put("id", sound.getId());
			object_sound.put("category", sound.getCategory());
			object_sound.put("subcategory", sound.getSubcategory());
			object_sound.put("appears", appears);

			// extra_fields array with dynamic fields (0 or more)
			JSONArray d_fields_array = new JSONArray();
			
			for (int i = 0; i < sound.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(sound
						.getExtra_fields().get(i)));
			}
			object_sound.put("extra_fields", d_fields_array);
			
			this.rawdata.setSound(object_sound);

			if (Conf.D)
				Log.i(LOG_TAG, "Added sound: '" + sound.getId() + "'");
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when adding single sound.");
			response = PelvarioResponse.JSONError;
		}

		return response;

	}

	@Override
	public PelvarioResponse addSounds(List<Sound> sounds) {

		// An empty list returns EmptySoundsList. Otherwise the batch shares one timestamp and
		// stops at the first result that is not Valid, just like addElements.
		if (sounds.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Sounds array");
			return PelvarioResponse.EmptySoundsList;
		}
		
		rawdataVars.multipleAddTimestamp = setTimestamp();  
		for (int i = 0; i < sounds.size(); i++) {
			PelvarioResponse res = addSound(sounds.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;  
		return PelvarioResponse.Valid;
	}

	// .....................................................
	// Dynamic Field Methods
	// .....................................................

	private JSONObject parseDynamicField(DynamicField d_field)
			throws JSONException {
		// Converts a field and, recursively, every nested field into JSON. 'value' is omitted when
		// null, which only dict and list fields may be at the top level. Exceptions are logged and
		// rethrown so each caller picks its own response code.
		JSONObject d_field_object = new JSONObject();

		try {
			d_field_object.put("name", d_field.getName());
			d_field_object.put("type", d_field.getType());
			if (d_field.getValue() != null) {
				d_field_object.put("value", d_field.getValue());
			}

			JSONArray subfield_objs = new JSONArray();
			for (int i = 0; i < d_field.getFields().size(); i++) {
				subfield_objs.put(parseDynamicField(d_field.getFields().get(
						i)));
			}
			d_field_object.put("fields", subfield_objs);

			d_field_object.put("category", d_field.getCategory());
			d_field_object.put("subcategory", d_field.getSubcategory());

		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when parsing single dynamic field.");
			throw je;
		}

		return d_field_object;
	}

	@Override
	public PelvarioResponse addDynamicField(DynamicField d_field) {

		// An unknown category or subcategory is fixed to the defaults without changing the
		// response, while an unknown type rejects the field with InvalidType. These checks cover
		// only the top-level field, not its nested fields.
		if (d_field == null) {
			if (Conf.D)
				Log.w(LOG_TAG, "Null DynamicField");
			return PelvarioResponse.EmptyField;
		} else {
			
			/*
			 * Check if the category is a valid category. 
			 * If NOT: element category = defaultCategory = 'object'.
			 */
			if (d_field.getCategory() != null && !rawdataVars.possibleCategories.contains(d_field.getCategory())){
				if (Conf.D)
					Log.w(LOG_TAG, "Invalid DynamicField category: '"
							+ d_field.getCategory() + "'");
				d_field.setCategory(defaultCategory);
				d_field.setSubcategory(defaultSubcategory);
			}
			
			/*
			 * Check if the subcategory is a valid subcategory. 
			 * If NOT: element category = defaultCategory = 'object';
			 * 		   element subcategory = defaultSubcategory = 'other'.
			 */
			if (d_field.getSubcategory() != null && d_field.getCategory() != null && !checkCategories(d_field.getCategory(), d_field.getSubcategory()).equals(PelvarioResponse.Valid)){
				if (Conf.D)
					Log.w(LOG_TAG, "Invalid DynamicField subcategory: '"
							+ d_field.getSubcategory() + "'");
				d_field.setCategory(defaultCategory);
				d_field.setSubcategory(defaultSubcategory);
			}
			
			if (!rawdataVars.possibleDynamicFieldTypes.contains(d_field.getType())) {
				if (Conf.D)
					Log.w(LOG_TAG, "Invalid DynamicField type");
				return PelvarioResponse.InvalidType;
			}
			// Only these two types may leave the value null. A field of any other allowed type
			// with a null value returns EmptyField before anything is recorded.
			List<String> complexDynamicFieldTypes = Arrays.asList("dict", "list");

			// El campo value no puede quedar vacío, excepto en el caso
			// de los tipos dict/list.

			if (!complexDynamicFieldTypes.contains(d_field.getType())) {
				if (d_field.getValue() == null) {
					if (Conf.D)
						Log.w(LOG_TAG, "DynamicField's Value is null");
					return PelvarioResponse.EmptyField;
				}
			}

		}

		try {
			JSONObject d_field_object = parseDynamicField(d_field);
			this.rawdata.addDynamicField(d_field_object);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when adding single dynamic field.");
			return PelvarioResponse.JSONError;
		}

		return PelvarioResponse.Valid;
	}

	@Override
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields) {
		if (d_fields.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty DynamicFields array");
			return PelvarioResponse.EmptyArray;
		}

		// Fields carry no time, so no batch timestamp is needed. The loop stops at the first
		// result that is not Valid and keeps the fields already added.
		for (int i = 0; i < d_fields.size(); i++) {
			PelvarioResponse res = addDynamicField(d_fields.get(i));

			if (res != PelvarioResponse.Valid) {
				Log.e(LOG_TAG,
						"Received error when adding single dynamic field from list: "
								+ res);
				return res;
			}
		}

		return PelvarioResponse.Valid;
	}

	// .....................................................
	// Animation Methods
	// .....................................................

	@Override
	public PelvarioResponse addFixedAnimation(Animation animation) {
		
		// Records an animation whose positions and duration are all known in advance. The element
		// must already be declared, and so must the sound when a sound id is given. An unknown
		// type becomes 'linear_translation', and the call still returns InvalidAnimationType.
		// happens_end is happens_start plus the duration: a start at 1200 ms with duration 300
		// gives 1500.
		PelvarioResponse response = PelvarioResponse.Valid;

		if (animation == null) {
			if (Conf.D)
				Log.e(LOG_TAG, "Null animation");
			return PelvarioResponse.EmptyAnimation;
		}

		// Chequear integridad referencial
		// Element debe existir
		if (!rawdataVars.element_ids.contains(animation.getElement_id())) {
			if (Conf.D)
				Log.e(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;
		}

		// Sound debe existir
		if (!rawdataVars.sound_ids.contains(animation.getSound_id()) && animation.getSound_id() != null) {
			if (Conf.D)
				Log.e(LOG_TAG, "Sound related to animation does not exist");
			return PelvarioResponse.AnimationNoSoundRelated;
		}
		
		// Positions outside the screen are only logged here and do not change the response.
		if (animation.getSt_pos().get(0) > w_dev
				|| animation.getSt_pos().get(1) > h_dev) {
			if (Conf.D)
				Log.w(LOG_TAG, "Animation's start position exceeds device size");
		}

		if (animation.getEnd_pos().get(0) > w_dev
				|| animation.getEnd_pos().get(1) > h_dev) {
			if (Conf.D)
				Log.w(LOG_TAG, "Animation's end position exceeds device size");
		}
		
		/*
		 * Check if the type is a valid type. 
		 * If NOT: animation type = defaultAnimationType = 'linear_translation';
		 */
		if (!rawdataVars.possibleAnimTypes.contains(animation.getType())){
			if (Conf.D)
				Log.w(LOG_TAG, "Invalid Animation type");
			animation.setType(defaultAnimationType);
			response = PelvarioResponse.InvalidAnimationType;
		}

		long happens_start;
		// Inside addFixedAnimations, the whole batch shares one start time.
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add) {
			happens_start = setTimestamp();
		} else {
			happens_start = rawdataVars.multipleAddTimestamp;
		}
		
		// startAnimation uses the same counter, so fixed and open-ended animations are numbered in
		// one sequence, starting at 1 after each reset.
		rawdataVars.order_anim++;
		
		JSONObject object_anim = new JSONObject();
		try {

			object_anim.put("element_id", animation.getElement_id());
			object_anim.put("st_x", animation.getSt_pos().get(0));
			object_anim.put("st_y", animation.getSt_pos().get(1));
			
			if (animation.getSt_pos().size() > 2) {
				object_anim.put("st_z", animation.getSt_pos().get(2));
			}else {
				object_anim.put("st_z", 0);
			}
			object_anim.put("end_x", animation.getEnd_pos().get(0));
			object_anim.put("end_y", animation.getEnd_pos().get(1));
			if (animation.getEnd_pos().size() > 2) {
				object_anim.put("end_z", animation.getEnd_pos().get(2));
			}else {
				object_anim.put("end_z", 0);
			}
			
			object_anim.put("order", rawdataVars.order_anim);
			object_anim.put("type", animation.getType());

			object_anim.put("happens_start", happens_start);
			object_anim.put("happens_end", happens_start + animation.getDuration());

			object_anim.put("max_x", animation.getMax_x());
			object_anim.put("max_y", animation.getMax_y());

			JSONArray d_fields_array = new JSONArray();
			
			for (int i = 0; i < animation.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(animation
						.getExtra_fields().get(i)));
			}
			object_anim.put("extra_fields", d_fields_array);

			this.rawdata.setAnimation(object_anim);

		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when adding single element from list.");
			response = PelvarioResponse.JSONError;
		}

		return response;
	}

	@Override
	public PelvarioResponse addFixedAnimations(List<Animation> animations) {
		
		if(animations.isEmpty()){
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Animations array");
			return PelvarioResponse.EmptyAnimation;
		}
		
		rawdataVars.multipleAddTimestamp = setTimestamp();  
		// Stops at the first result that is not Valid and puts the batch marker back on every
		// exit.
		for(int i = 0; i < animations.size(); i++) {
			PelvarioResponse res = addFixedAnimation(animations.get(i));
			if(res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;  
		return PelvarioResponse.Valid;
	}
	
	//Instantaneous Animations

	@Override
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos) {
		return startAnimation(element_id, st_pos, defaultAnimationType);
	}

	/**
	 * Opens an animation and keeps it only in memory. Nothing reaches rawdata until endAnimation,
	 * closeOpenAnimation or a send closes it. The order number and start time are fixed now.
	 */
	@Override
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos, String type) {

		PelvarioResponse response = PelvarioResponse.Valid;
    	// Type and element id are lower-cased, so callers may pass any case.
    	String final_type = type.toLowerCase(LOC_ENG);

		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Conf.D) Log.w(LOG_TAG, "Animation not related to any valid element: '" + element_id + "'");
			return PelvarioResponse.AnimationNoElementRelated;
		}
		
		// An off-screen start position is only logged, not rejected.
		if (st_pos.get(0)  > w_dev || st_pos.get(1)  > h_dev || st_pos.get(0) < 0 || st_pos.get(1) < 0) {
			if(Conf.D) Log.w(LOG_TAG, "Animation's start position exceeds device size: " + st_pos.toString());
		} 
		
		/*
		 * Check if the type is a valid type. 
		 * If NOT: animation type = defaultAnimationType = 'linear_translation' ( represented in final_type).
		 */
		if (!rawdataVars.possibleAnimTypes.contains(final_type)){
			if (Conf.D) Log.w(LOG_TAG, "Invalid Animation type");
			final_type = defaultAnimationType;
			response = PelvarioResponse.InvalidAnimationType;
		} 

		rawdataVars.order_anim++;
		// Starting the same element twice keeps two entries. endAnimation closes the later one
		// first, because its search keeps the last match.
		rawdataVars.tempAnim_ids.add(element_id.toLowerCase(LOC_ENG));
		rawdataVars.tempAnim.add(new TemporalAnimation( element_id.toLowerCase(LOC_ENG), st_pos, final_type, setTimestamp(), rawdataVars.order_anim));
		
		return response;
	}

	/**
	 * Closes the most recently started open animation of an element and writes it to rawdata, with
	 * happens_end taken now. When hasEndPos is false, no end coordinates are written. An end
	 * position needs at least two components and as many as the start position. A mismatch returns
	 * UnmatchedArrayDimensions and leaves the animation open.
	 */
	private PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos, boolean hasEndPos){
		
		PelvarioResponse response = PelvarioResponse.Valid;
		
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Conf.D) Log.w(LOG_TAG,"Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;
		}

		// tempAnim_ids only shrinks on reset, so this check passes for any element started since
		// then. The search below decides whether an animation of that element is still open.
		if (!rawdataVars.tempAnim_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Conf.D) Log.w(LOG_TAG, "Unstarted Animation");
			return PelvarioResponse.UnstartedAnimation;
		}
			
		if (!sound_id.equals("NO-SOUND"))
			if (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG))) {
				if (Conf.D) Log.w(LOG_TAG, "Sound related to animation does not exist");
				return PelvarioResponse.AnimationNoSoundRelated;
			}
		
		// The end position is bounds-checked only for logging; an off-screen end is still
		// accepted.
		if (hasEndPos){
			if (end_pos.size()<2) {
				if (Conf.D) Log.w(LOG_TAG, "Invalid Animation end position");
				return PelvarioResponse.InvalidAnimationPosition;
			}
			if (end_pos.get(0) > w_dev || end_pos.get(1) > h_dev || end_pos.get(0) < 0 || end_pos.get(1) < 0) {
				if(Conf.D) Log.w(LOG_TAG, "Animation's end position exceeds device size");
			}
		}

		
		TemporalAnimation temp_anim = null;
		int id_to_remove = -1;    

		for(int i = 0; i < rawdataVars.tempAnim.size(); i++){
			if(rawdataVars.tempAnim.get(i).getElement_id().equals(element_id.toLowerCase(LOC_ENG))){
				temp_anim = rawdataVars.tempAnim.get(i);
				id_to_remove = i;
			}
		}
		if(temp_anim == null) {
			if(Conf.D) Log.w(LOG_TAG,"Open animation for element '" + element_id.toLowerCase(LOC_ENG) + "' not found.");
			return PelvarioResponse.AnimationNoElementRelated;
		}

		JSONObject object_anim = new JSONObject();
		
		try {
			object_anim.put("element_id", temp_anim.getElement_id());
			if (!sound_id.equals("NO-SOUND"))
				object_anim.put("sound_id", sound_id.toLowerCase(LOC_ENG));

			object_anim.put("st_x", temp_anim.getSt_pos().get(0));
			object_anim.put("st_y", temp_anim.getSt_pos().get(1));
			if (temp_anim.getSt_pos().size() > 2) {
				object_anim.put("st_z",temp_anim.getSt_pos().get(2));
			}else {
				object_anim.put("st_z", 0);
			}
			if (hasEndPos){
				if(end_pos.size() != temp_anim.getSt_pos().size()){
					if (Conf.D) Log.w(LOG_TAG, "Dimensions do not match between Start and Finish positions.");
					return PelvarioResponse.UnmatchedArrayDimensions;
				} else {
					object_anim.put("end_x", end_pos.get(0));
					object_anim.put("end_y", end_pos.get(1));
					if (end_pos.size() > 2) {
						object_anim.put("end_z", end_pos.get(2));
					}else {
						object_anim.put("end_z", 0);
					}	
				}
			}
			object_anim.put("order", temp_anim.getOrder());
			object_anim.put("type", temp_anim.getType());
			object_anim.put("happens_start", temp_anim.getHappens_start());
			object_anim.put("happens_end", setTimestamp());
			
			// The entry is removed only after all fields are written, so a JSON error leaves the
			// animation open.
			rawdataVars.tempAnim.remove(id_to_remove);

			this.rawdata.setAnimation(object_anim);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when ending animation.");
			return PelvarioResponse.JSONError;
		}
		return response;
	}
	
	@Override
	public PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos) {
		return endAnimation(element_id, sound_id, end_pos, true);
	}

	@Override
	public PelvarioResponse endAnimation(String element_id, List<Integer> end_pos) {
		return endAnimation(element_id, "NO-SOUND", end_pos);
	}

	public PelvarioResponse endAnimation(String element_id, String sound_id) {
		List <Integer> end_pos = new ArrayList<Integer>();
		return endAnimation(element_id, sound_id, end_pos, false);
	}
	
	@Override
	public PelvarioResponse endAnimation(String element_id) {
		List <Integer> end_pos = new ArrayList<Integer>();
		return endAnimation(element_id, "NO-SOUND", end_pos, false);
	}

	/**
	 * Calls endAnimation without a position for every id started since the last reset. Each entry
	 * closes at most one open animation of that element. Entries whose animation has already ended
	 * return AnimationNoElementRelated, which is ignored here.
	 */
	private void closeOpenAnimation() {

		for (int i = 0; i < rawdataVars.tempAnim_ids.size(); i++){
		endAnimation(rawdataVars.tempAnim_ids.get(i));
		}
	}

	// .....................................................
	// Targets Methods
	// .....................................................

	@Override
	public PelvarioResponse addTarget(Target target) {

		// Both the element and its goal must be declared elements, compared exactly as given, and
		// they must differ ignoring case. The same pair can be added more than once.
		if (!rawdataVars.element_ids.contains(target.getElement_id())) {
			if (Conf.D)
				Log.w(LOG_TAG, "Target element '" + target.getElement_id()
						+ "' has not been declared");
			return PelvarioResponse.TargetNoElementRelated;
		}
		if (!rawdataVars.element_ids.contains(target.getGoal())) {
			if (Conf.D)
				Log.w(LOG_TAG, "Target goal '" + target.getGoal()
						+ "' has not been declared");
			return PelvarioResponse.TargetNoElementRelated;
		}
		if (target.getGoal().equalsIgnoreCase(target.getElement_id())) {
			if (Conf.D)
				Log.w(LOG_TAG, "Target element '" + target.getElement_id()
						+ "' is the same than the goal");
			return PelvarioResponse.SelfReferencedTarget;
		}
		
		try {
			JSONObject object_target = new JSONObject();
			object_target.put("element_id", target.getElement_id());
			object_target.put("goal", target.getGoal());
			this.rawdata.setTarget(object_target);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when setting a new target.");
			return PelvarioResponse.JSONError;
		}

		return PelvarioResponse.Valid;
	}

	@Override
	public PelvarioResponse setTarget(Target target) {
		return this.addTarget(target);
	}

	@Override
	public PelvarioResponse addTargets(List<Target> targets) {
		// An empty list returns EmptyTarget.
		if (targets.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Targets array");
			return PelvarioResponse.EmptyTarget;
		}
		// Stops at the first invalid target; earlier targets stay recorded.
		for (int i = 0; i < targets.size(); i++) {
			PelvarioResponse res = setTarget(targets.get(i));
			if (res != PelvarioResponse.Valid) {
				return res;
			}
		}
		return PelvarioResponse.Valid;
	}

	@Override
	public PelvarioResponse setTargets(List<Target> targets) {
		return this.addTargets(targets);
	}

	// .....................................................
	// Evaluation Methods
	// .....................................................

	@Override
	public PelvarioResponse addEvaluate(String element_id) {
		// Lower-cases the id, checks that the element was declared, and passes it to
		// rawdata.addEvaluate.
		if(element_id == null){
			if (Conf.D)
				Log.w(LOG_TAG, "Null element ID");
			return PelvarioResponse.InvalidElementId;
		}
		
		String element_id_candidate = element_id.toLowerCase(LOC_ENG);
		if (!rawdataVars.element_ids.contains(element_id_candidate)) {
			if (Conf.D)
				Log.w(LOG_TAG, "Evaluate Element '" + element_id_candidate
						+ "' has not been declared");
			return PelvarioResponse.EvaluateNoElementRelated;
		}
		
		rawdata.addEvaluate(element_id_candidate);
		return PelvarioResponse.Valid;

	}

	@Override
	public PelvarioResponse setEvaluate(List<String> eval) {
		// Builds a new evaluate array and hands it to rawdata only when every id is declared.
		// Duplicates are dropped, and first-seen order is kept. Example: ['A', 'b', 'a'] with 'a'
		// and 'b' declared gives ['a', 'b']. An undeclared id returns EvaluateNoElementRelated and
		// leaves the earlier evaluate data unchanged.
		if (eval.isEmpty()) {
			if (Conf.D)
				Log.w(LOG_TAG, "Empty Evaluate array");
			return PelvarioResponse.EmptyEvaluate;
		}
		
		String eval_item;
		JSONArray data_evaluate = new JSONArray();
		List<String> added_elements = new ArrayList<String>();

		for (int i = 0; i < eval.size(); i++) {
			// Checkup poner en minuscula el valor.
			eval_item = eval.get(i).toLowerCase(LOC_ENG);
			if (!rawdataVars.element_ids.contains(eval_item)) {
				if (Conf.D)
					Log.w(LOG_TAG, "Evaluate Element '" + eval_item
							+ "' has not been declared");
				return PelvarioResponse.EvaluateNoElementRelated;
			} else if (!added_elements.contains(eval_item)) {

				data_evaluate.put(eval_item);
				added_elements.add(eval_item);

			} else {
				if (Conf.D)
					Log.w(LOG_TAG, "Evaluate Element '" + eval_item
							+ "' already added. Not adding again.");
			}
		}

		if (Conf.D)
			Log.i(LOG_TAG, "Populated Evaluate vector: "
					+ added_elements.toString());
		this.rawdata.setEvaluate(data_evaluate);
		return PelvarioResponse.Valid;

	}

	// .....................................................
	// Tap Methods
	// .....................................................

	@Override 
	public PelvarioResponse tapOnObjects(String element_id, String output){
		// 'NO-SOUND' is the no-sound marker throughout the tap, drag and animation methods. A
		// sound id equal to that text is never looked up and never written.
		return tapOnObjects(element_id, output, "NO-SOUND");
	}

	@Override 
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id){
		return tapOnObjects(element_id, output, sound_id, new ArrayList<DynamicField>());
	}	

	@Override      
	public PelvarioResponse tapOnObjects(String element_id, String output, List<DynamicField> extra_fields){
		return tapOnObjects(element_id, output, "NO-SOUND", extra_fields);
	}

	/**
	 * Records a tap on a declared element. Element and sound ids are lower-cased before lookup and
	 * before writing. The output must be an allowed value after lower-casing, but here it is
	 * stored in its original case, while tapNoObjects stores it lower-cased.
	 */
	@Override
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id, List <DynamicField> extra_fields) {
		
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Conf.D)
				Log.w(LOG_TAG, "TapOnObjects element '" + element_id.toLowerCase(LOC_ENG)
						+ "' has not been declared");
			return PelvarioResponse.TapNoElementRelated;
		}
		if (!sound_id.equals("NO-SOUND"))
		if (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG))) {
			if (Conf.D)
				Log.w(LOG_TAG, "TapOnObjects sound '" + sound_id.toLowerCase(LOC_ENG)
						+ "' has not been declared");
			return PelvarioResponse.TapNoSoundRelated;
		}

		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
			if (Conf.D)
				Log.w(LOG_TAG,"Invalid TapOnObjects output. Allowed values: 'success', 'error' and 'none'");
			return PelvarioResponse.InvalidOutput;
		} 
		
		// Tapping before startPlaying is allowed and only logged; setTimestamp then gives 0.
		if (rawdataVars.startRawdata == DefaultValues.unstarted_rawdata) {
			if (Conf.D)
				Log.w(LOG_TAG,"TapOnObjects called without calling StartPlaying before.");
		} 
		
		try {
			/* Object that contains the data about the tap Object, which
			 * then will be added to the taps Objects array
			 */
			
			rawdataVars.order_TOO++;
			JSONObject tap = new JSONObject();
			tap.put("element_id", element_id.toLowerCase(LOC_ENG));
			tap.put("order", rawdataVars.order_TOO);
			if (!sound_id.equals("NO-SOUND"))
				tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));

			tap.put("happens", setTimestamp());
			tap.put("output", output);
			JSONArray d_fields_array = new JSONArray();
			
			for (int i = 0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields
						.get(i)));
			}
			tap.put("extra_fields", d_fields_array);
			
			this.rawdata.setTapOO(tap);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when adding single tap on object.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
		
	}



	@Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output) {
		return tapNoObjects(position, output, "NO-SOUND");
	}

	@Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, List<DynamicField> extra_fields) {
		return tapNoObjects(position, output, "NO-SOUND",  extra_fields);   	
	}

	@Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id) {
		return tapNoObjects(position, output, sound_id, new ArrayList<DynamicField>());
	}

	/**
	 * Records a tap on empty screen space. The position must lie within the device bounds
	 * inclusive, and only its first two components are checked and stored.
	 */
	@Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id,List<DynamicField> extra_fields) {
				
		if (position.get(0) < 0 || position.get(0) > w_dev || position.get(1) < 0
				|| position.get(1) > h_dev) {
			if (Conf.D)
				Log.w(LOG_TAG, "TapNoObjects position exceeds device size");
			return PelvarioResponse.InvalidTapPosition;
		} else {

			if (!sound_id.equals("NO-SOUND"))
				if (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG))) {
					if (Conf.D)
						Log.w(LOG_TAG, "TapNoObjects sound '"
								+ sound_id.toLowerCase(LOC_ENG)
								+ "' has not been declared");
					return PelvarioResponse.TapNoSoundRelated;
				}

			if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
				if (Conf.D)
					Log.w(LOG_TAG,
							"Invalid TapNoObjects output. Allowed values: 'success', 'error' and 'none'");
				return PelvarioResponse.InvalidOutput;
			}

			if (rawdataVars.startRawdata == DefaultValues.unstarted_rawdata) {
				if (Conf.D)
					Log.w(LOG_TAG,"TapNoObjects called without calling StartPlaying before.");
			}

			rawdataVars.order_TNO++;
			
			/*
			 * Object that contains the data about the tapNoObject,
			 * which then will be added to the taps No Objects array
			 */
			JSONObject tap = new JSONObject();

			try {
				tap.put("order", rawdataVars.order_TNO);
				if (!sound_id.equals("NO-SOUND"))
					tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));
				tap.put("x_pos", position.get(0));
				tap.put("y_pos", position.get(1));
				tap.put("happens", setTimestamp());

				// The output is stored lower-cased, so 'Success' is written as 'success'.
				tap.put("output", output.toLowerCase(LOC_ENG));
				
				JSONArray d_fields_array = new JSONArray();
				
				for (int i = 0; i  < extra_fields.size(); i++) {
					d_fields_array.put(parseDynamicField(extra_fields.get(i)));
				}
				tap.put("extra_fields", d_fields_array);

				this.rawdata.setTapNO(tap);
			} catch (JSONException je) {
				Log.e( LOG_TAG, "JSONError when adding a single tap no object.");
				return PelvarioResponse.JSONError;
			}

			return PelvarioResponse.Valid;
		}
	}

	// .....................................................
	// Dragging Methods  
	// .....................................................

	@Override
	public PelvarioResponse startDragging(String element_id, List<Integer> position) {

		// Only one drag can be open. A second startDragging replaces the first drag's element,
		// position and start time without recording it.
		if (position.get(0) < 0 || position.get(0) > w_dev || position.get(1) < 0 || position.get(1) > h_dev) {
			if (Conf.D) Log.w(LOG_TAG, "Dragging start position exceeds device size");
			return PelvarioResponse.InvalidDraggingPosition;
		}

		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Conf.D) Log.w(LOG_TAG,"Dragging element has not been declared");
			return PelvarioResponse.DraggingNoElementRelated;
		}

		if (rawdataVars.startRawdata == DefaultValues.unstarted_rawdata) {
			if (Conf.D)
				Log.w(LOG_TAG,"StartDragging called without calling StartPlaying before.");
		} 
		
		rawdataVars.element_id = element_id.toLowerCase(LOC_ENG);
		// The list object itself is kept, not a copy, and finishDragging reads it again.
		rawdataVars.pos_dragging = position;
		rawdataVars.startDragging = setTimestamp();
		if (Conf.D) Log.i(LOG_TAG,"Start dragging: element " + element_id.toLowerCase(LOC_ENG));

		return PelvarioResponse.Valid;
	}

	
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output) {
		return this.finishDragging(position, output, "NO-SOUND");
	}
	
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, List <DynamicField> extra_fields) {
		return this.finishDragging(position, output, "NO-SOUND", extra_fields);
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id) {
		// Max values of 0 mean no maximum. The main overload writes max_x and max_y only when both
		// are non-zero.
		return this.finishDragging(position, output, sound_id, 0, 0);
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output,	String sound_id, List<DynamicField> extra_fields) {
		return this.finishDragging(position, output, sound_id, 0, 0, extra_fields);
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y) {
		return this.finishDragging(position, output, "NO-SOUND", max_x, max_y);
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y, List<DynamicField> extra_fields) {
		return this.finishDragging(position, output, "NO-SOUND", max_x, max_y, extra_fields);
	}
	
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y) {
		return this.finishDragging(position, output, sound_id, max_x, max_y, new ArrayList<DynamicField>());
	}
	
	//Main function for finishDragging
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y, List<DynamicField> extra_fields) {
						
		// Closes the open drag and writes one dragging entry. Checks run in order: end position in
		// bounds, maximums not negative and within the screen, a drag started, sound declared,
		// output allowed. The first failure returns and leaves the open drag untouched.
		if (position.get(0) < 0 || position.get(0) > w_dev
				|| position.get(1) < 0 || position.get(1) > h_dev) {
			if (Conf.D)
				Log.w(LOG_TAG, "Dragging end position exceeds device size");
			return PelvarioResponse.InvalidDraggingPosition;
		}
		
		if(max_x < 0 || max_y < 0) {
			if (Conf.D)
				Log.w(LOG_TAG,
						"Dragging max position should not have negative values");
			return PelvarioResponse.InvalidMaxPosition;
		}
		
		if (max_x > w_dev || max_y > h_dev) {
			if (Conf.D)
				Log.w(LOG_TAG,
						"Dragging max position is exceeding the device size");
			return PelvarioResponse.InvalidMaxPosition;
		}

		if (rawdataVars.startDragging == DefaultValues.unstarted_dragging) {
			if (Conf.D)
				Log.w(LOG_TAG, "Dragging not started");
			return PelvarioResponse.UnstartedDragging;
		}

		if (!sound_id.equals("NO-SOUND"))
				if (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG))) {
					if (Conf.D)
						Log.w(LOG_TAG, "Dragging sound has not been declared");
					return PelvarioResponse.DraggingNoSoundRelated;
				}

		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
			if (Conf.D)
				Log.w(LOG_TAG,
						"Invalid Dragging output. Allowed values: 'success', 'error' and 'none'");
			return PelvarioResponse.InvalidOutput;
		}

		if (Conf.D)
			Log.w(LOG_TAG,
					"Finish dragging passed conditions");
		// The end time is taken here. happens_start is the time saved by startDragging: 800 and
		// 1450, for example, describe a drag lasting 650 ms.
		long finishDragging = setTimestamp();
		JSONObject json = new JSONObject();
		rawdataVars.order_dragging++;
		if (Conf.D)
			Log.w(LOG_TAG,
					"Finish dragging: order " + rawdataVars.order_dragging);
		try {
			json.put("element_id", rawdataVars.element_id);
			if (Conf.D)
				Log.w(LOG_TAG, "Finish dragging: element " + rawdataVars.element_id);
			if (!sound_id.equals("NO-SOUND"))
				json.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			json.put("st_x", rawdataVars.pos_dragging.get(0));
			json.put("st_y", rawdataVars.pos_dragging.get(1));
			
			if (rawdataVars.pos_dragging.size() > 2) {
				json.put("st_z",rawdataVars.pos_dragging.get(2));
			}else {
				json.put("st_z", 0);
			}
			if (Conf.D)
				Log.w(LOG_TAG, "Finish dragging: pos " + rawdataVars.pos_dragging.toString());
			json.put("end_x", position.get(0));
			json.put("end_y", position.get(1));
			
			// A dimension mismatch throws inside the try so that the catch below can turn it into
			// UnmatchedArrayDimensions. In that case the drag stays open, and order_dragging has
			// already been raised.
			if(position.size() == rawdataVars.pos_dragging.size()){
				
				if(position.size() > 2) {
					json.put("end_z", position.get(2));
				}else {
					json.put("end_z", 0);
				}
			} else { 
				throw new IllegalArgumentException("Mismatch between Start and Finish dimensions." +
						" Please, change dimmensions adding null cordinates if necesary");
			}

			json.put("order", rawdataVars.order_dragging);
			
			// Both values must be non-zero to be written: max_x 300 with max_y 0 writes neither.
			if((max_x != 0) && (max_y != 0)){
				json.put("max_x", max_x);
				json.put("max_y", max_y);
			}
			
			json.put("happens_start", rawdataVars.startDragging);
			if (Conf.D)
				Log.w(LOG_TAG, "Finish dragging: happens start " + rawdataVars.startDragging);
			json.put("happens_end", finishDragging);
			
			json.put("output", output);
			if (Conf.D)
				Log.w(LOG_TAG, "Finish dragging output " + output);
			
			JSONArray d_fields_array = new JSONArray();
			
			for (int i = 0; i  < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}
			json.put("extra_fields", d_fields_array);

			this.rawdata.setDraggings(json);
		} catch (JSONException je) {
			Log.e(LOG_TAG, "JSONError when finishing dragging.");
			return PelvarioResponse.JSONError;		
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, e.getMessage());
			return PelvarioResponse.UnmatchedArrayDimensions;
		} catch (Exception e){
			Log.e(LOG_TAG, "Exception " + e.getClass().getName() + " when finishing dragging: " + e.getMessage() );		  
		}

		//Before finishing, reset all dragging values for next draggings:
		resetDraggingValues();
		
		return PelvarioResponse.Valid;
	}

	/**
	 * Clears the open drag, so the next finishDragging needs a new startDragging first.
	 */
	private void resetDraggingValues() {
		rawdataVars.element_id = null;
		rawdataVars.pos_dragging = null;
		rawdataVars.startDragging = DefaultValues.unstarted_dragging; 			   // timestamp
	}
	
	// .....................................................
	// Restart rawdata download
	// .....................................................

	@Override
	public void restartRawdata(){
		// Discards everything recorded for the current gameplay without closing it. Open
		// animations are closed into rawdata and then cleared with everything else, ids and
		// counters are reset, and gameplay_uuid stays set.
		if (Conf.D)
			Log.i(LOG_TAG, "- Restart Rawdata -");
		closeOpenAnimation();
		rawdata.resetData();
		resetStartPlaying();

	}

	// .....................................................
	// send rawdata methods
	// .....................................................

	// VIDEO RAWDATA

	void onSuccesSendVideoRawData(int statusCode, JSONObject content) {
		this.staticResponseHandler.onSuccessVideoRawData();
	}

	/**
	 * Besides the usual statuses, a 400 reply is mapped with the server's JSON body appended to
	 * the message. The fallback message names the class of the error.
	 */
	void onFailureSendVideoRawData(Throwable error, JSONObject content) {

		String message = "";
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 400:
				message = "Error SendVideoRawData: " + content;
				break;
			case 401:
				message = "Error SendVideoRawData: You are not authorized. Api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error SendVideoRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
				break;
			case 404:
				message = "Error SendVideoRawData: Wrong URL.";
				break;
			case 500:
				message = "Internal Error SendVideoRawData: Please, try again later.";
				break;
			default:
				message = "Error SendVideoRawData: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error SendVideoRawData: " +  error.getClass().getName() 
					+ " when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureVideoRawData(message);
	}

	/**
	 * Sends video statistics in one request built from the arguments alone; it does not touch the
	 * rawdata accumulator or need an open gameplay. Device size, content UUID and player must be
	 * set, and every count must be non-negative. The first failed check goes to
	 * onFailureVideoRawData, and nothing is queued.
	 */
	@Override
	public void sendVideoRawdata(int view_time, int pause, int rewind,
			int forward, int replay) {

		// Device size comes first, because the payload carries w and h; 0 means setDeviceInfo was
		// never called.
		if(w_dev == 0 || h_dev == 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The device dimmensions must be setted before calling the sendVideoRawdata.");
			return;
		}
		
		if (content_uuid == null) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The content uuid is not valid.");
			return;
		}

		if (this.fplayer.getPlayer_uuid() == null) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The player is not selected yet.");
			return;
		}
				
		if (view_time < 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The view_time cannot be negative");
			return;
		}
		
		if (pause < 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The pause cannot be negative");
			return;
		}
		
		if (rewind < 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The rewind cannot be negative");
			return;
		}
		
		if (forward < 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The forward cannot be negative");
			return;
		}
		
		if (replay < 0) {
			this.staticResponseHandler.onFailureVideoRawData("Error: The replay cannot be negative");
			return;
		}
		
		JSONObject json = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONObject device = new JSONObject();

		try {
			// Device pack
			device.put("w", this.w_dev);
			device.put("h", this.h_dev);
			// Data pack
			jsonData.put("legacy", this.legacy);
			jsonData.put("view_time", view_time);
			jsonData.put("pause", pause);
			jsonData.put("rewind", rewind);
			jsonData.put("forward", forward);
			jsonData.put("replay", replay);
			jsonData.put("device", device);
			// This pack
			json.put("player_uuid", this.fplayer.player_uuid);
			json.put("content_uuid", this.content_uuid);
			json.put("content_subtype", "video");
			json.put("data", jsonData);

			String data = json.toString();

			if (Conf.D)
				Log.d(LOG_TAG, "-- Video Rawdata --");
			if (Conf.D)
				Log.d(LOG_TAG, json.toString());
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data,
					PelvarioQueueMethods.SendVideoRawdata);
		} catch (JSONException je) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			this.staticResponseHandler.onFailureVideoRawData(message);
		}

	}	// EBOOK RAWDATA

	void onSuccessSendEbookRawData(int statusCode, JSONObject content) {
		this.staticResponseHandler.onSuccessEbookRawData();
	}

	/**
	 * Same mapping as the video send, including the reply body for 400. The developer message also
	 * gets this object's toString appended after '--'.
	 */
	void onFailureSendEbookRawData(Throwable error, JSONObject content) {

		String message = "";
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 400:
				message = "Error SendEbookRawData: " + content;
				break;
			case 401:
				message = "Error SendEbookRawData: You are not authorized. Api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error SendEbookRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
				break;
			case 404:
				message = "Error SendEbookRawData: Wrong URL.";
				break;
			case 500:
				message = "Internal Error SendEbookRawData: Please, try again later.";
				break;
			default:
				message = "Error SendEbookRawData: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error SendEbookRawData: " +  error.getClass().getName() 
					+ " when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler
				.onFailureEbookRawData(message + "--" + this.toString());
	}	
	
	/**
	 * Sends the rawdata recorded for one ebook page and then clears it, so it is called once per
	 * page, after that page's events. Requires an open gameplay, a content app and content UUID,
	 * and a page number of at least 1; the first failed check goes to onFailureEbookRawData.
	 */
	@Override
	public void sendEbookRawData(int numPage, boolean text, boolean readToMe) {

		if (gameplay_uuid == null) {
			this.staticResponseHandler.onFailureEbookRawData("Error: gameplay_uuid can not be null");
			return;
		}

		if (contentapp_uuid == null) {
			this.staticResponseHandler.onFailureEbookRawData("Error: contentapp_uuid can not be null");
			return;
		}
		
		if (content_uuid == null) {
			this.staticResponseHandler.onFailureEbookRawData("Error: content_uuid can not be null");
			return;
		}

		// Page numbers start at 1; 0 and negatives are rejected before anything is packed.
		if(numPage <= 0) {
			this.staticResponseHandler.onFailureEbookRawData("Error: Num page cannot be negative or 0.");
			return;
		}
		
		JSONObject json = new JSONObject();

		try {

			/*
			 * The rawdata of ONE PAGE is packed (packEbook) and nested,
			 * together with a few Key-Value pairs, in a JSONObject called json.
			 *
			 * The json is translated to string via .toString and queued
			 * to be sent to the server.
			 *
			 * Finally the ebook rawdata of this page is deleted, so this
			 * function should be called once per page.
			 * */

			
			
			rawdata.elapsed_time = setTimestamp();
			// Elapsed time is fixed before the open animations are closed, and closing them puts
			// them into this page with happens_end at send time.
			closeOpenAnimation();

			// Page number and flags are set on rawdata before packEbook is called.
			rawdata.setEbookNumPage(numPage);
			rawdata.setEbookText(text);
			rawdata.setEbookReadMySelf(readToMe);
			
			// packEbook returns a message that is only logged when non-null; it does not stop the
			// send.
			String message = rawdata.packEbook();
			if(message != null){
				if (Conf.D)
					Log.d(LOG_TAG, message);
			}

			JSONObject jsonData = this.rawdata.getData();

			json.put("player_uuid", this.fplayer.player_uuid);
			json.put("content_uuid", this.content_uuid);
			json.put("contentapp_uuid", this.contentapp_uuid);
			json.put("gameplay_uuid", this.gameplay_uuid);
			
			json.put("content_subtype", "ebook");

			json.put("data", jsonData);

			String data = json.toString();

			if (Conf.D)
				Log.d(LOG_TAG, "-- Ebook Rawdata --");
			if (Conf.D)
				Log.d(LOG_TAG, json.toString());
			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data,
					PelvarioQueueMethods.SendEbookRawdata);
			
			// The reset runs after queueing. The next page starts with empty rawdata, counters at
			// 0 and time zero unset, so startPlaying must be called again for non-zero times.
			rawdata.resetData();
			resetStartPlaying();

		} catch (JSONException je) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);
			this.staticResponseHandler.onFailureEbookRawData(message);
		}

	}

	// GAME RAWDATA

	void onSuccessSendGameRawData(int statusCode, JSONObject content) {
		this.staticResponseHandler.onSuccessGameRawData();
	}

	/**
	 * Same status mapping as the other rawdata sends; for 400 the reply body is appended through
	 * toString.
	 */
	void onFailureSendGameRawData(Throwable error, JSONObject content) {

		String message = "";
		try{
			HttpResponseException statusError = (HttpResponseException) error;
			switch(statusError.getStatusCode()) {
			case 400:
				message = "Error SendGameRawData: " + content.toString();
				break;
			case 401:
				message = "Error SendGameRawData: You are not authorized. Api username or api_key may be incorrect.";
				break;
			case 403:
				message = "Error SendGameRawData: Most likely wrote a wrong URL. Please, check the URL and try again.";
				break;
			case 404:
				message = "Error SendGameRawData: Wrong URL.";
				break;
			case 500:
				message = "Internal Error SendGameRawData: Please, try again later.";
				break;
			default:
				message = "Error SendGameRawData: Could not excecute the request. Please, try again later.";
			break;
			}
		} catch (Exception e) {
			message = "Error SendGameRawData: " +  error.getClass().getName() 
					+ " when connecting the server. Please, try again later.";
		}

		Log.e(LOG_TAG, message);
		this.staticResponseHandler.onFailureGameRawdata(message);
	}

	/**
	 * Same flow as the ebook send but packed with packGame. It requires gameplay, subcontent and
	 * content app UUIDs, and the body carries subcontent_uuid instead of content_uuid. The
	 * gameplay stays open after the send.
	 */
	@Override
	public void sendGameRawData() {

		if (gameplay_uuid == null) {
			this.staticResponseHandler
					.onFailureGameRawdata("Error: gameplay_uuid can not be null");
			return;
		}

		if (subcontent_uuid == null) {
			this.staticResponseHandler
					.onFailureGameRawdata("Error: subcontent_uuid can not be null");
			return;
		}

		if (contentapp_uuid == null) {
			this.staticResponseHandler
					.onFailureGameRawdata("Error: contentapp_uuid can not be null");
			return;
		}

		JSONObject json = new JSONObject();

		try {
			// Elapsed time is taken before open animations are closed into rawdata, the same order
			// as in the ebook send.
			rawdata.elapsed_time = setTimestamp();
			closeOpenAnimation();

			// Pack the game rawdata before sending it
			String message = rawdata.packGame();
			if(message != null){
				if (Conf.D)
					Log.d(LOG_TAG, message);
			}
			JSONObject jsonData = this.rawdata.getData();

			// This pack
			json.put("player_uuid", this.fplayer.player_uuid);
			json.put("contentapp_uuid", this.contentapp_uuid);
			json.put("subcontent_uuid", this.subcontent_uuid);
			json.put("gameplay_uuid", this.gameplay_uuid);
			json.put("content_subtype", "game");

			json.put("data", jsonData);

			String data = json.toString();

			if (Conf.D)
				Log.d(LOG_TAG, "-- Game Rawdata --");
			if (Conf.D)
				Log.d(LOG_TAG, json.toString());

			sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data,
					PelvarioQueueMethods.SendGameRawdata);

			// Clears the sent data and puts time zero back to unstarted; later events need
			// startPlaying again to get non-zero times.
			rawdata.resetData();
			resetStartPlaying();

		} catch (JSONException je) {
			String message = "JSONError when preparing RawData.";
			Log.e(LOG_TAG, message);

			this.staticResponseHandler.onFailureGameRawdata(message);
		}

	}

}
