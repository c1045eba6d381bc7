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
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ########## PUBLIC INTERFACE ########## //
public class Pelvario_SDK implements ISDK {
	
	// ----- Constants ----- //
    private final static String LOG_TAG = "PelvarioSDK";
	/**
	 * Broadcast action on which ReceivePlayer is registered in onResumePelvario;
	 * getPlayerUUIDFromApp also sends it as an intent extra so the companion service knows which
	 * action to answer on.
	 */
	private final static String PELVARIO_RECEIVER = "com.pelvario.android.sdk.ReceivePlayer";
	/**
	 * Intent action used to resolve the companion service that is asked for the current player.
	 */
	private final static String INFANTIUMAPP_RECEIVER = "com.xamarin.ServicePelvario";
    private final Locale LOC_ENG = Locale.ENGLISH;
    /**
     * Category and subcategory used when an element, sound or dynamic field has an unknown
     * category, or a subcategory not allowed for its category; "other" is in the object list, so
     * this pair itself passes checkCategories.
     */
    static final String defaultCategory = "object";
    static final String defaultSubcategory = "other";

	// ----- Singleton ----- //
    private static Pelvario_SDK pelvario_SDK = null;
        
	//API Access & Configuration Vars
	private String api_user;
	private String api_key;
    /**
     * Base address that createAPIURL puts in front of every request; onResumePelvario reads it
     * only to choose a debug log line.
     */
    private String BASIC_URL = "https://api.playdata.example";
    private String API_VERSION = "/api/v1/";
    /**
     * Resource path segments, each appended after API_VERSION by createAPIURL; each ends in a
     * slash so a query string can follow directly.
     */
    private String BASIC_PLAYER = "player/";
    private String BASIC_TUTOR = "tutor/";
    private String BASIC_CONTENTAPP = "contentapp/";
    private String BASIC_GAMEPLAY = "gameplay/";
    /**
     * Used for creating a gameplay under a client-chosen UUID and, with "finish/" appended, for
     * closing it.
     */
    private String UUID_GAMEPLAY = "gameplay/uuid/";
    private String BASIC_RAWDATA = "rawdata/";
    private String BASIC_LOGIN = "user/login/";
    private String BASIC_LOGOUT = "user/logout/";
    private String BASIC_USER = "user/";
    /**
     * Compared with api_user in createAPIURL to decide whether the contentapp_uuid query parameter
     * is added.
     */
    String AppUsername = "playdataApp";

	//Identifier Vars
	String content_uuid; 
	String contentapp_uuid; 
	String subcontent_uuid; 
	/**
	 * Null means no gameplay is open; createGameplay refuses to open another while it is set, and
	 * closeGameplay, startPlaying and both rawdata senders require it.
	 */
	String gameplay_uuid = null;
	/**
	 * Holds an earlier gameplay and its rawdata while a newer one is active; restartGameplay moves
	 * them back into the current slots.
	 */
	String gameplay_ebook_uuid = null;
	int contentapp_id; 
	/**
	 * -1 means the server has not yet returned an id for the current gameplay;
	 * onSuccessCreateFinalGameplay fills it.
	 */
	int gameplay_id = -1; 
	int gameplay_ebook_id = -1;
	/**
	 * fplayer keeps the full server record, including ids and tutor, while player carries the
	 * nickname, months and UUID handed to the developer; most setters update both so they describe
	 * the same child.
	 */
	FullPlayer fplayer = new FullPlayer();
	FullTutor tutor = new FullTutor();
	Player player = new Player();
	
	//Rawdata vars
	String legacy = "1.0.0.0";
	/**
	 * Both stay 0 until setDeviceInfo succeeds, so until then every upper-bound position check in
	 * the rawdata methods compares against 0.
	 */
	int w_dev, h_dev;   //W & H de la pantalla sobre la que ha de coincidir
	/**
	 * Filled together by onSuccessRefreshPlayerList, one entry per server player at the same
	 * index; selectPlayer checks uuidlist before assignPlayerByUUID searches fplayers.
	 */
	List<FullPlayer> fplayers = new ArrayList<FullPlayer>();
	List<Player> players = new ArrayList<Player>();
	List<String> uuidlist = new ArrayList<String>();
	/**
	 * The rawdata being recorded for the open gameplay and its bookkeeping; createFinalGameplay
	 * and restartGameplay swap these pairs with the ebook pair.
	 */
	Rawdata rawdata;
	RawdataVars rawdataVars; 
	Rawdata rawdata_ebook; 
	RawdataVars rawdataVars_ebook; 
    /**
     * Every request passes through this queue; it is suspended and resumed together with the
     * receiver in onPausePelvario and onResumePelvario.
     */
    private Queue queue;
    /**
     * Receives every success and failure report; setDeveloperHandler replaces it, and until then
     * the default instance created here and in the constructor receives them.
     */
    private PelvarioAsyncResponseHandler staticResponseHandler = new PelvarioAsyncResponseHandler();
    private Context context;
    private ReceivePlayer receiver = null;
    /**
     * Tracks whether receiver is registered, so unregisterReceiver is only called on a registered
     * receiver, which the platform otherwise rejects with an exception.
     */
    private Boolean isReceiverRegistered = false;
    Timer timer = new Timer();

    
    //Timeout (ms) hasta asignar el player por defecto
    private final int timeoutTimer = 10000;

    //PelvarioApp Async Methods Variables
    private PelvarioAppTimerTask timeoutGetUUIDFromApp;
    /**
     * Created without a Looper argument, so the fallback runnable runs on the thread that
     * constructed the SDK, and that thread must have a Looper, normally the main thread.
     */
    private Handler receiverHandler = new Handler();
    /**
     * Fallback posted by getPlayerUUIDFromApp with a delay of timeoutTimer; setPlayerUUID and the
     * pause and clear paths cancel it, so it only runs when no answer arrived in time.
     */
    private Runnable receiverRunnable = new Runnable(){
        // The check compares references, so it matches only while player_uuid still holds the
        // defaultPlayerUUID field itself; then the default is written again to both player objects
        // and the developer is told a player is ready.
        public void run(){
        	//Si el player sigue siendo el de por defecto, no se ha recibido el Player del Pelvario App,
        	//y por lo tanto se le asigna el genérico.
            if (fplayer.getPlayer_uuid() == defaultPlayerUUID){
                Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");
                fplayer.setPlayer_uuid(defaultPlayerUUID);
                player.setUUID(defaultPlayerUUID);
                staticResponseHandler.onSuccessGetPlayerByUUID();
            }
            else
                Log.d(LOG_TAG,"Timeout of the Receiver, but player was already set.");
        }
    };

    //Clase para implementar el operadorTimer del getPlayerUUIDApp
    private class PelvarioAppTimerTask extends TimerTask{
        /**
         * Performs the same default-player fallback as receiverRunnable when scheduled on a Timer.
         */
        public void run(){
            if (fplayer.getPlayer_uuid() == defaultPlayerUUID){
                Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");
                fplayer.setPlayer_uuid(defaultPlayerUUID);
                player.setUUID(defaultPlayerUUID);
                staticResponseHandler.onSuccessGetPlayerByUUID();
            }
        }
    }

    /**
     * Player UUID used whenever no other player is known; setPlayerUUID skips the server lookup
     * for it, and the fallbacks report it to the developer as the selected player.
     */
    private final String defaultPlayerUUID = "728bd4a018454777ba2e01a504ab7ad7";

	// ########## PRIVATE RAWDATA CLASSES ########## //
	//Clase auxiliar y que no se devuelve al leer el rawdata. Se usa para las variables necesarias para el calculo y verificacion del rawdata
	private class RawdataVars {
		/**
		 * Ids of the elements and sounds accepted so far in this recording; animations, targets,
		 * taps, drags and evaluate entries may only reference ids listed here.
		 */
		List<String> element_ids = new ArrayList<String>();		
		List<String> sound_ids = new ArrayList<String>();		
		long startRawdata, startDragging;
		/**
		 * While not the unstarted sentinel, addElement, addSound and addFixedAnimation use this
		 * shared value instead of a fresh timestamp; the list variants set it before their loop
		 * and restore the sentinel afterwards, also on early return.
		 */
		long multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
		/**
		 * Running order numbers for taps on objects, taps on no object and drags; each is
		 * incremented before use, so the first event of each kind gets order 1.
		 */
		int order_TOO = 0;
		int order_TNO = 0;
		int order_dragging = 0;
		/**
		 * State held between startDragging and finishDragging: the lowercased element id and its
		 * start position.
		 */
		String element_id = null;
		List<Integer> pos_dragging;
		int order_anim = 0;
		/**
		 * Accepted categories; only some of them have a subcategory whitelist in checkCategories,
		 * so for text and maths any subcategory is accepted.
		 */
		List<String> possibleCategories =  
				  Arrays.asList("polygon", "animal", "person", "object", "puzzle", 
						  		"bodypart", "presence", "plant", "drawing", "text", 
						  		"maths", "musicalinstrument", "vehicle", "clothing");
		List<String> possiblePolygonSubcategories = Arrays.asList("line", "square", "triangle", "circle", 
				"rhombus", "pentagon", "star", "freeshape", "noshape");
		List<String> possibleAnimalSubcategories =  Arrays.asList("bear", "cat", "bird", "bat", "chicken",
				"cow", "crab", "dog", "goat", "goose", "horse", "mouse", "owl", "pig", "hipo", 
				"fish", "hedgehog", "rabbit", "monkey", "jellyfish", "tiger", "dolphin", 
				"crow", "bird", "panda", "sheep", "snake", "skunk", "squirrel", "turkey", "wolf");
		List<String> possiblePersonSubcategories =  Arrays.asList("adult", "child", "baby");
		List<String> possibleObjectSubcategories = Arrays.asList("cup", "glass", "toy", "paper", 
				"balloon", "cake", "card", "glasses", "objective", "cutlery", "case", "other");
		List<String> possiblePuzzleSubcategories = Arrays.asList("piece", "puzzle_position", "top", "top_left", "top_right", 
				"left", "right", "bottom", "bottom_left", "bottom_right", "center");
		List<String> possibleBodyPartsSubcategories = Arrays.asList("arm", "body", "head", "eyes", 
				"mouth", "ear", "leg", "hair", "nose", "tail");
		List<String> possiblePresenceSubcategories = Arrays.asList("absent");
		List<String> possiblePlantSubcategories = Arrays.asList("flower", "grass", "tree");
		List<String> possibleDrawingSubcategories = Arrays.asList("draw", "color");
		List<String> possibleMusicalInstrumentSubcategories = Arrays.asList("guitar", "flute", "drum", "violin");
		List<String> possibleClothingSubcategories = Arrays.asList("shirt", "shorts", "swimsuit", "towel", "socks", "pants");
		List<String> possibleVehicleSubcategories = Arrays.asList("ship", "plane", "train", "bike", "car", "bus");
        List<String> possibleElementTypes = Arrays.asList("static_object", "animated_object");
        List<String> possibleElementSubTypes = Arrays.asList("photo_object", "draw_object", "picture_object");
        List<String> possibleElementDimensions = Arrays.asList("2d", "2.5d", "3d");
        List<String> possibleAnimTypes = Arrays.asList("linear_translation", "non_linear_translation", "spin", "fade_in", "fade_out");
        List<String> possibleDynamicFieldTypes = Arrays.asList("int", "string", "float", "bool", "constant", "list", "dict");
        List<String> possibleOutputValues = Arrays.asList("success", "error", "none");
		/**
		 * Temporal animations: tempAnim holds start data waiting for endAnimation, and
		 * tempAnim_ids holds every element id passed to startAnimation, which closeOpenAnimation
		 * walks to end whatever is still pending.
		 */
		List<String> tempAnim_ids = new ArrayList<String>();
		List<TemporalAnimation> tempAnim = new ArrayList<TemporalAnimation>();
	}
	
	// ########## CONSTRUCTORS ########## //
    private Pelvario_SDK(Context context) {
        // rawdataVars must exist before resetStartPlaying, which writes its fields.
        rawdata = new Rawdata(legacy);	
        rawdataVars = new RawdataVars();
        resetStartPlaying();
        queue = new Queue(context);
        this.context = context;
        staticResponseHandler = new PelvarioAsyncResponseHandler();
    }
    
    // ########## SINGLETON PARTS ########## //
    private synchronized static void createInstance(Context context) {
        // Lazily builds the single instance; only the first successful call needs a non-null
        // context, and later calls ignore the one they pass. synchronized keeps two threads from
        // creating two instances.
        if(pelvario_SDK == null && context != null) {
            pelvario_SDK = new Pelvario_SDK(context);
        }
        else if(pelvario_SDK == null) {
            Log.e(LOG_TAG, "The first call to PelvarioSDK should include the Android Activity Context.");
        }
    }

    /**
     * Entry point for host apps; every caller gets the same object, and it is null if no call has
     * yet supplied a context.
     */
    public static Pelvario_SDK getPelvario_SDK(Context context) {
        createInstance(context);
        return pelvario_SDK;
    } 
    
    /**
     * Unregisters the player receiver, cancels the pending default-player fallback and suspends
     * the queue; the fallback is removed here so it cannot fire while the app is paused.
     */
    public void onPausePelvario(){
    	Log.i(LOG_TAG, "--- Paused PelvarioSDK ---");
        if (isReceiverRegistered)
            context.unregisterReceiver(receiver);
        receiver = null;
        isReceiverRegistered = false;
        receiverHandler.removeCallbacks(receiverRunnable);
        queue.onSuspend();
    }
    
    /**
     * Registers a fresh ReceivePlayer for PELVARIO_RECEIVER and resumes the queue; an earlier
     * registered receiver is unregistered first, so two receivers never answer the same broadcast.
     */
    public void onResumePelvario(){
    	Log.i(LOG_TAG, "--- Resumed PelvarioSDK ---");
    	// These two checks only choose a debug log line from the base address and change no
    	// behavior.
    	if (BASIC_URL.contains("beta") && Conf.D){
    		Log.i(LOG_TAG, "--- Development Servers ---");}
    	if (BASIC_URL.contains("api") && Conf.D){
    		Log.i(LOG_TAG, "--- Production Servers ---");}
        if (receiver != null && isReceiverRegistered)
            context.unregisterReceiver(receiver);
        receiver = new ReceivePlayer();
        IntentFilter filter = new IntentFilter(PELVARIO_RECEIVER);
        context.registerReceiver(receiver, filter);
        // When automatic resume is active and a content app is set, the player is requested again
        // below; getPlayerUUIDFromApp calls back into this method only when automatic resume and
        // pause are deactivated, so the two never recurse.
        isReceiverRegistered = true;
		//En el resume, este IF se ejecutará solo si se lo ha llamado antes por ContentApp y si las Conf desactivadas estan false
        if (receiverHandler != null && contentapp_uuid != null && !Conf.resumeAndPauseDeactivated)
            getPlayerUUIDFromApp();
        queue.onResume();
    }

    /**
     * Manual counterpart of the receiver cleanup in onPausePelvario, for apps that set
     * Conf.resumeAndPauseDeactivated; otherwise it only logs, because the pause path already
     * handles the receiver.
     */
    public void clearReceivers(){
        if (Conf.resumeAndPauseDeactivated){
            Log.i(LOG_TAG, "--- PelvarioSDK Receivers cleared ---");
            if (isReceiverRegistered)
                context.unregisterReceiver(receiver);
            receiver = null;
            isReceiverRegistered = false;
            receiverHandler.removeCallbacks(receiverRunnable);
        }
        else
            Log.e(LOG_TAG, "--- Clear Receivers deactivated ---");
    }
    
    /**
     * Package-level accessor for SDK classes; it never creates the instance, so it returns null
     * until the public getter has been called with a context.
     */
    static Pelvario_SDK getPelvario_SDK() {
        createInstance(null);
        return pelvario_SDK;
    } 

	// ########## PRIVATE COMMUNICATION FUNCTIONS ########## //
  //*************** URL GENERIC FUNCTIONS **********************
    private String createAPIURL(String resourceURL){
	    // Builds the full request URL: base, API version and resource path, then the credentials
	    // as query parameters. For "player/?player_uuid=abc" the path already has a query, so
	    // "&api_username=..." follows; "contentapp/" becomes "contentapp/?api_username=...".
	    // Callers such as refreshPlayerList may append more "&key=value" pairs to the result.
	    String full_URL;
	    full_URL = BASIC_URL + API_VERSION + resourceURL;
	    //Introducir '?' o '&' dependiendo de si tiene o no una query
	    if (full_URL.contains("?")){
	        full_URL = full_URL + "&";
	    }
	    else{
	        full_URL = full_URL + "?";
	    }
	    full_URL = full_URL + "api_username=" + api_user + "&api_key=" + api_key;
	    // api_user and AppUsername are compared by reference here; when they differ the content
	    // app UUID is added, and a null contentapp_uuid is written as the text null.
	    if (api_user != AppUsername)
	        full_URL += "&contentapp_uuid=" + contentapp_uuid;
	    return full_URL;
	}
	
	/**
	 * Writes JSONObject.NULL for a missing value so the key is still present as an explicit JSON
	 * null; org.json's put with a null value removes the key instead.
	 */
	private JSONObject jsonPutParam(JSONObject json, String key, String param) throws JSONException {
		if(param != null)
			return json.put(key, param);
		else
			return json.put(key, JSONObject.NULL);
	}

	/**
	 * Requests are not sent here: the URL and method are stored in the queue together with the
	 * callback selector, and AquireQueueAccess asks the queue to process its entries.
	 */
	void sendApiGetMessage(String url, final PelvarioQueueMethods queueMethod) {
        queue.save(url, "GET", "", queueMethod);
        queue.AquireQueueAccess();
	}

    /**
     * Performs the actual asynchronous GET for a queued entry; each call creates a new
     * AsyncHttpClient, and the given handler receives the response.
     */
    void sendApiGetMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(null, qObj.getUrl(), handler);
    }

	/**
	 * Same as the GET path but with a JSON body string; an empty string is stored for requests
	 * without content.
	 */
	void sendApiPostMessage(String url, String data, final PelvarioQueueMethods queueMethod) {
        queue.save(url, "POST", data, queueMethod);
        queue.AquireQueueAccess();
	}

    void sendApiPostMessage(String url, String data, Boolean async, final PelvarioQueueMethods queueMethod) {
        queue.save(url, "POST", data, queueMethod);
        queue.AquireQueueAccess();
    }

    void sendApiPostMessage(String url, final PelvarioQueueMethods queueMethod) {
        queue.save(url, "POST", "", queueMethod);
        queue.AquireQueueAccess();
    }

    /**
     * Performs the POST for a queued entry. A non-empty body is sent as UTF-8 bytes with content
     * type application/json; a null or empty body, or one whose encoding fails, is posted without
     * an entity.
     */
    void sendApiPostMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
        ByteArrayEntity entity = null;
        Boolean empty_content = true;

        if(qObj.getRequest() != null && qObj.getRequest().length() > 0) {
            try {
                if(Conf.D) Log.v(LOG_TAG, "Preparing the content for the POST request.");
                entity = new ByteArrayEntity(qObj.getRequest().getBytes("UTF-8"));
                empty_content = false;
            } catch (UnsupportedEncodingException uee) {
                Log.w(LOG_TAG, "Exception when retrieving message content from the queue.");
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        if(empty_content){
            if(Conf.D) Log.v(LOG_TAG, "Sending POST request - Type A.");
            client.post(qObj.getUrl(), handler);
        }else{
            if(Conf.D) Log.v(LOG_TAG, "Sending POST request - Type B.");
            client.post(null, qObj.getUrl(), entity, "application/json", handler);
        }
    }

    // ########## PUBLIC COMMUNICATION FUNCTIONS ########## //

    /*
	 * Function returnToPelvarioApp launches the main screen of the
	 * PelvarioApp if it is installed on the Android device.
	 * 
	 * @param activ is the Android Activity (MainActivity) which wants to lauch
	 * the PelvarioApp.
	 * @return Launched: This function returns a boolean to confirm that the
	 * PelvarioApp was correctly launched. If the result of this function
	 * is False, the PelvarioApp may not be correctly installed. In result
	 * False, the function moves the caller app to the background.
	*/
    @Override
	public Boolean returnToPelvarioApp(Activity activ) {	      
        // Tries three companion package names in turn and starts the first one that launches.
        // getLaunchIntentForPackage gives null for a package that is not installed, startActivity
        // then throws, and the empty catch moves on to the next candidate.
        Intent LaunchIntent;
        //Try start tel
        LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.telefonica");
        try{
            activ.startActivity(LaunchIntent);
            if (Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (tel)");
            return true;
        }catch(Exception e){}
        //Try start mono
        LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("pelvario.Monodroid");
        try{
            activ.startActivity(LaunchIntent);
            if (Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (mono)");
            return true;
        }catch(Exception e){}
        //Try start inf
        LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("com.pelvario.pelvario");
        try{
            activ.startActivity(LaunchIntent);
            if (Conf.D) Log.i(LOG_TAG, "Launching the Pelvario App (inf)");
            return true;
        }catch(Exception e){}
        //Fail to all
        if (Conf.D) Log.i(LOG_TAG, "Pelvario App couldn't be launched. Minimizing the current App.");
        // No candidate launched: the caller's task is moved to the background and false is
        // returned.
        activ.moveTaskToBack(true);
        return false;
	}

	/*
	 * Function disposeDB clears the contents of the Local Database used by the queue. This database stores the requests that have not succeed.
	 *
	 */
	public void disposeDB() {
        // Clears the queue's local store, so requests still waiting there are dropped.
        queue.truncateDataBase();
        if (Conf.D) Log.d(LOG_TAG, "-- DB Cleaned --");
	}

    //*************** DEVICE DIMENSIONS **********************
    @Override
    public void setDeviceInfo(int widthPixels, int heightPixels) throws IllegalArgumentException {
        // Both sides must be positive; the size is kept locally for position checks and in the
        // rawdata for upload. Zero or negative values throw instead of returning a response code.
        if (heightPixels > 0 && widthPixels > 0) {
            h_dev = heightPixels;
            w_dev = widthPixels;
            rawdata.setH(h_dev);
            rawdata.setW(w_dev);
            if(Conf.D)
                Log.d(LOG_TAG, "-- Device info set. W: " + rawdata.getW() + " - H: " + rawdata.getH() + " --");
        }
        else {
            throw new IllegalArgumentException("Error: Device dimensions cannot be negative or 0.");
        }
    }
    	
	//*************** DEVELOPER CREDENTIALS **********************
    @Override
	public void setDeveloperCredentials(String api_user, String api_key) {
        // Stored without validation; createAPIURL reads them each time a request is built, so they
        // must be set before the first request.
        this.api_user = api_user;
        this.api_key = api_key;
        if(Conf.D)
            Log.d(LOG_TAG, "-- Api username "+this.api_user+" and api_key set --");
	}	

    //*************** DEVELOPER HANDLER  **********************
    @Override
    public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
        // Replaces the handler that every callback reports to; a null handler is stored as given.
        this.staticResponseHandler = handler;
        if(staticResponseHandler != null && Conf.D)
            Log.d(LOG_TAG, "-- Handler correctly set --");
    }

    //*************** CONTENTAPP UUID MANAGEMENT **********************
	
	//***************** SET CONTENTAPP BY UUID *********************
    void onSuccesGetContentAppByUUID(int statusCode, JSONObject json) {
        // Handles the content app lookup: the id of the first returned object is kept, an empty
        // objects array is reported as not found, and a missing field is reported as a parse
        // failure.
        try{
            JSONArray objects_array = json.getJSONArray("objects");
            if (objects_array.length() > 0){
                contentapp_id = objects_array.getJSONObject(0).getInt("id");
                String message = "ContentApp found";
                Log.d(LOG_TAG, "--- " + message + " ---");
                staticResponseHandler.onSuccessContentApp();
            }
            else{
                String message = "--- ContentApp Not found ---";
                Log.e(LOG_TAG, message);
                staticResponseHandler.onFailureContentApp(message);
            }
        } catch (JSONException e)  {
            String message = "JSONError when parsing the content app.";						
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureContentApp(message);
        }
    }

    /**
     * Maps HTTP status codes to messages. An error that is not an HttpResponseException fails the
     * cast and a null error fails at getStatusCode; both land in the catch and give the generic
     * connection message.
     */
    void onFailureGetContentAppByUUID(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error GetContentAppByUUID: The api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error GetContentAppByUUID: Most likely wrote a wrong URL."; break;}
                case 404 : {message = "Error GetContentAppByUUID: Wrong URL."; break;}
                case 500 : {message = "Internal Error GetContentAppByUUID: Please, try again later."; break;}
                default : {message = "Error GetContentAppByUUID: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error GetContentAppByUUID: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureContentApp(message);
    }

	/**
	 * The parameter is not used in the path; the content app UUID reaches the server through the
	 * contentapp_uuid query parameter that createAPIURL takes from the field.
	 */
	private void getContentAppByUUID(String contentapp_uuid){
        sendApiGetMessage(createAPIURL(BASIC_CONTENTAPP), PelvarioQueueMethods.ContentAppByUUID);
	}	
	
	//***************** API CALL FOR SET ContentApp BY UUID *********************
    @Override
	public void setContentAppUUID(String contentapp_uuid) {
        // The field must be assigned before the lookup, because createAPIURL reads it while
        // building the URL; it also enables the automatic player request in onResumePelvario.
        this.contentapp_uuid = contentapp_uuid;
        getContentAppByUUID(contentapp_uuid);
	}
	
	//***************** SET SUBCONTENT UUID *********************
	public PelvarioResponse setSubContentUUID(String subcontent_uuid) {
		// Only null is rejected; any other string, including an empty one, is accepted.
		if(subcontent_uuid == null)
			return PelvarioResponse.InvalidSubcontentUUID;
		
		this.subcontent_uuid = subcontent_uuid;		
		return PelvarioResponse.Valid;
	}

	//***************** SET CONTENT UUID *********************
	@Override
	public void setContentUUID(String content_uuid) {
		this.content_uuid = content_uuid;
	}

	//*************** PLAYER UUID MANAGEMENT **********************
	//***************** API SUCCESS CALL FOR GET PLAYER BY UUID and GET TUTOR BY ID *********************
    void onSuccessGetPlayerByUUID(int statusCode, JSONObject content) {
        // First step of the player lookup chain: the first object of the response becomes the
        // current player in both fplayer and player, then the tutor is fetched. An empty objects
        // array throws JSONException and is reported as a player failure.
        try {
            // Player
            JSONArray objects_array = content.getJSONArray("objects");
            JSONObject player_json = objects_array.getJSONObject(0); //Coger el valor del JSON Array

            fplayer.setPlayer_id(player_json.getInt("id"));
            fplayer.setNickname(player_json.get("nickname").toString());
            fplayer.setMonths(player_json.getInt("months"));
            fplayer.setPlayer_uuid(player_json.get("player_uuid").toString());
            fplayer.setSex(player_json.getString("sex"));
            // The tutor comes as a resource path whose last segment is the id; split drops the
            // trailing empty string, so "/api/v1/tutor/42/" ends in "42" and the tutor id becomes
            // 42.
            String tut[] = player_json.get("tutor").toString().split("/");
            fplayer.setTutor_id(Integer.parseInt(tut[tut.length - 1]));
            player.setMonths(player_json.getInt("months"));
            player.setNickname(player_json.get("nickname").toString());
            // The fields above are written one at a time, so a JSON error part-way leaves fplayer
            // partly updated with the new player.
            player.setUUID(player_json.getString("player_uuid"));

            // Tutor
            getTutorById(fplayer.tutor_id, "getPlayerByUUID");
            // Final OnSuccess call is done in onSuccessGetTutorById
        } catch (JSONException e) {
            String message = "JSONError when parsing player/tutor.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureGetPlayerByUUID(message);
        }
    }

    /**
     * Status-to-message mapping for the player lookup; errors without an HTTP status give the
     * generic connection message.
     */
    void onFailureGetPlayerByUUID(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error GetPlayerByUUID: The api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error GetPlayerByUUID: The nickname of the player already exists for the given parent/teacher"; break;}
                case 404 : {message = "Error GetPlayerByUUID: Wrong URL"; break;}
                case 500 : {message = "Internal Error GetPlayerByUUID: Please, try again later."; break;}
                default : {message = "Error GetPlayerByUUID: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error GetPlayerByUUID: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG,message);
        staticResponseHandler.onFailureGetPlayerByUUID(message);
    }

    /**
     * Variant without a server response, reporting a fixed message to the handler.
     */
    void onFailureGetPlayerByUUID(){
        String message = "Failed to get the player from the Pelvario API.";
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureGetPlayerByUUID(message);
    }
	//***************** API CALL FOR GET PLAYER BY UUID *********************
	private void getPlayerByUUID(String player_uuid){
	    // Both player objects take the requested UUID before the server replies, so
	    // getSelectedPlayer already returns it while the lookup is pending.
	    String PlayerURL = BASIC_PLAYER + "?player_uuid=" + player_uuid;
        player.setUUID(player_uuid);
        fplayer.setPlayer_uuid(player_uuid);
        sendApiGetMessage(createAPIURL(PlayerURL), PelvarioQueueMethods.PlayerByUUID);
	}
	
	//***************** API CALL FOR SET PLAYER BY UUID *********************
    @Override
	public void setPlayerUUID(String player_uuid) {
        // Any answer cancels the default-player fallback, whether it came from the companion app
        // or from the host app.
        receiverHandler.removeCallbacks(receiverRunnable);
        if(Conf.D) Log.i(LOG_TAG, "Entered setPlayerUUID: "+player_uuid);

        // The default UUID is already in place after getPlayerUUIDFromApp, so for it no server
        // lookup is queued and no callback follows from this method.
        if(!defaultPlayerUUID.equals(player_uuid)) //si el player_uuid rebut es diferent al por defecto cridarà al get, si no, no.
            getPlayerByUUID(player_uuid);
	}

    @Deprecated
    /*
	* Function getPlayerUUIDFromApp has been updated.
	* @param customReceiverName String is no more needed since the Pelvario App has been updated.
	*/
    public void getPlayerUUIDFromApp(String customReceiverName) {
        // Kept for older callers; the receiver name argument is ignored and the fixed broadcast
        // action is used.
        getPlayerUUIDFromApp();
	}

    // *************** NUEVO GETPLAYERUUIDFROMAPP **********************
    /*
	* Function getPlayerUUIDFromApp calls the PelvarioApp to request a player.
	*/
    @Override
    public void getPlayerUUIDFromApp() {
		//Prova de que el Player està assignat o no
        if (fplayer.getPlayer_uuid() == null){
            //Declaración de player uuid por defecto en caso de que no se haya puesto.
            fplayer.setPlayer_uuid(defaultPlayerUUID);
            // Only a missing player UUID is replaced, so an already selected player stays current
            // while the companion app is asked.
            player.setUUID(defaultPlayerUUID);
        }

		//Activem el resume només si el resume i pause automàtics estan desactivats
		if (Conf.resumeAndPauseDeactivated)
	         onResumePelvario();

        // Removing before posting keeps at most one fallback pending, so repeated calls restart
        // the ten-second window instead of stacking runnables.
        receiverHandler.removeCallbacks(receiverRunnable);
        receiverHandler.postDelayed(receiverRunnable, timeoutTimer);	//Delay hasta el default player

        // The request carries the broadcast action on which the answer is expected, matching the
        // filter registered in onResumePelvario.
        Intent intent = new Intent(INFANTIUMAPP_RECEIVER);
        intent.putExtra("BroadCastToPelvario", PELVARIO_RECEIVER);
        // resolveService returns null when no installed package offers this service action; the
        // request is then skipped, and only the fallback will assign the player.
        ResolveInfo app = context.getPackageManager().resolveService(intent, 0);
        if (app != null) {
            // Setting the resolved package and class makes the intent explicit before
            // startService.
            intent.setClassName(app.serviceInfo.packageName, app.serviceInfo.name);
            context.startService(intent);
        }
        if(Conf.D) Log.i(LOG_TAG, "Entered the getPlayerUUIDFromApp func. Waiting for reply.");
    }

	//*************** API SUCCESS AND FAIL CALL FOR NEWPLAYER  **********************
    void onSuccessNewPlayer(int statusCode, JSONObject content) {
        // The player list is refreshed before the developer is told, so a player-list callback
        // also follows the new-player success.
        String message = "New Player Created";
        Log.i(LOG_TAG, "--- " + message + " ---");
        refreshPlayerList();
        staticResponseHandler.onSuccessNewPlayer();
    }

    void onFailureNewPlayer(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error NewPlayer: The api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error NewPlayer: The nickname of the player already exists for the given parent/teacher"; break;}
                case 404 : {message = "Error NewPlayer: Wrong URL"; break;}
                case 500 : {message = "Internal Error NewPlayer: Please, try again later."; break;}
                default : {message = "Error NewPlayer: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error NewPlayer: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureNewPlayer(message);
    }
	
	//***************** API CALL FOR NEW PLAYER *********************
    @Override
	public void newPlayer(String nickname, int months) {
		// Sex defaults to U in both creation paths.
		newPlayer(nickname, months, "U");
	}

    @Override
	public void newPlayer(String nickname, int months, String sex) {

        // Checks run in this order and stop at the first failure, each reported through
        // onFailureNewPlayer without queuing a request; only a null nickname is rejected, so an
        // empty nickname passes.
        if (contentapp_uuid == null) {
            staticResponseHandler.onFailureNewPlayer("Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler");
            return;
        }

        if (tutor.getTutor_uuid() == null) {
            staticResponseHandler.onFailureNewPlayer("Error: Cannot create a player without a tutor. If you want to create an Anonymous player, please call the newAnonymousPlayer function");
            return;
        }

        if (nickname == null) {
            staticResponseHandler.onFailureNewPlayer("Error: Nickname cannot be empty.");
            return;
        }

        if (months <= 0) {
            staticResponseHandler.onFailureNewPlayer("Error: Months cannot be negative or 0.");
            return;
        }

        if ((!sex.equals("U")) && (!sex.equals("B")) && (!sex.equals("G"))) {
            staticResponseHandler.onFailureNewPlayer("Error: Sex can only be U, B or G.");
            return;
        }

        // The tutor is referenced by path, for example "/api/v1/tutor/42/", the same shape
        // onSuccessGetPlayerByUUID later splits to recover the id.
        String tutorURL = API_VERSION + "tutor" + "/" + tutor.getTutor_id() + "/";
        JSONObject json = new JSONObject();

        try {
            json.put("nickname", nickname);
            json.put("months", months);
            json.put("tutor", tutorURL);
            json.put("sex", sex);
            String data = json.toString();
            sendApiPostMessage(createAPIURL(BASIC_PLAYER), data, PelvarioQueueMethods.NewPlayer);
        } catch(JSONException e) {
            String message = "JSONError when parsing new player.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureNewPlayer(message);
        }
	}
	
	
    //*************** TUTOR MANAGEMENT **********************
	//***************** API SUCCESS CALL FOR GET TUTOR BY ID *********************
    void onSuccessGetTutorById(int statusCode, JSONObject content, String calledBy) {
        // Final step of the player lookup: the tutor fields are stored, and only now does the
        // developer get onSuccessGetPlayerByUUID.
        try {
            tutor.setTutor_id(content.getInt("id"));
            tutor.setSex(content.get("sex").toString());
            tutor.setTutor_uuid(content.get("userprofile_uuid").toString());
            staticResponseHandler.onSuccessGetPlayerByUUID();
        } catch (JSONException e) {
            String message = "JSONError when parsing player/tutor.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureGetPlayerByUUID(message);
        }
    }

    /**
     * calledBy chooses which failure callback hears about a tutor error: the anonymous-player flow
     * or the player lookup.
     */
    void onFailureGetTutorById(Throwable error, JSONObject content, String calledBy){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException) error;
            switch (httpError.getStatusCode()) {
                case 401 : {message = "Error GetTutorById: The api username or api_key may be incorrect."; break;}
                case 404 : {message = "Error GetTutorById: Wrong URL. Tutor not obtained."; break;}
                case 500 : {message = "Internal Error GetTutorById: Please, try again later."; break;}
                default : {message = "Error GetTutorById: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error GetTutorById: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        if (calledBy.equals("newAnonymousPlayer"))
            staticResponseHandler.onFailureNewAnonymousPlayer(message);
        else
            staticResponseHandler.onFailureGetPlayerByUUID(message);
    }

	//***************** API MESSAGE FOR GET TUTOR BY ID *********************
	private void getTutorById(int tutorID, String calledBy) {
	    String TutorURL = BASIC_TUTOR + tutorID;
        sendApiGetMessage(createAPIURL(TutorURL), PelvarioQueueMethods.TutorByID);
	}	

    //*************** ANONYMOUS PLAYERS **********************
	//***************** API SUCCESS CALL FOR NEW ANONYMOUS PLAYER *********************
    void onSuccessNewAnonymousPlayer(int statusCode, JSONObject content){
        try {
            // Stores the created player as current in both objects and starts a tutor fetch, then
            // reports success at once without waiting for the tutor reply.
            fplayer.setPlayer_id(content.getInt("id"));
            fplayer.setNickname(content.get("nickname").toString());
            fplayer.setMonths(content.getInt("months"));
            fplayer.setPlayer_uuid(content.get("player_uuid").toString());
            fplayer.setSex(content.get("sex").toString());
            String tmp_tutor[] = content.get("tutor").toString().split("/");
            fplayer.setTutor_id(Integer.parseInt(tmp_tutor[tmp_tutor.length - 1]));
            getTutorById(fplayer.tutor_id, "newAnonymousPlayer");   //calledBy selects the failure callback used for the tutor request
            player.setUUID(content.getString("player_uuid"));
            player.setMonths(content.getInt("months"));
            player.setNickname(content.getString("nickname"));
            String message = "New Anonymous Player Created";
            Log.i(LOG_TAG, "--- " + message + " ---");
            staticResponseHandler.onSuccessNewAnonymousPlayer(player);
        } catch (JSONException e) {
            String message = "JSONError when parsing new anonymous player.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureNewAnonymousPlayer(message);
        }
    }

    void onFailureNewAnonymousPlayer(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error NewAnonymousPlayer: The api username or api_key may be incorrect."; break;}
                case 404 : {message = "Error NewAnonymousPlayer: Wrong URL"; break;}
                case 500 : {message = "Internal Error NewAnonymousPlayer: Please, try again later."; break;}
                default : {message = "Error NewAnonymousPlayer: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error NewAnonymousPlayer: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureNewAnonymousPlayer(message);
    }

    @Override
	public void newAnonymousPlayer(String nickname, int months) {
		newAnonymousPlayer(nickname, months, "U");
	}

    @Override
	public void newAnonymousPlayer(String nickname, int months, String sex) {
        // Same validation as newPlayer, minus the content app and tutor checks, because this
        // request carries no tutor.
        if (nickname == null){
            staticResponseHandler.onFailureNewAnonymousPlayer("Error: Nickname cannot be empty.");
            return;
        }
        if(months <= 0) {
            staticResponseHandler.onFailureNewAnonymousPlayer("Error: Months cannot be negative or 0.");
            return;
        }

        if( (!sex.equals("U")) && (!sex.equals("B")) && (!sex.equals("G")) ){
            staticResponseHandler.onFailureNewAnonymousPlayer("Error: Sex can only be U, B or G.");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
            json.put("months", months);
            json.put("sex", sex);
            String data = json.toString();
            sendApiPostMessage(createAPIURL(BASIC_PLAYER), data, PelvarioQueueMethods.NewAnonymousPlayer);
        } catch(JSONException je) {
            String message = "JSONError when creating new anonymous player.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureNewAnonymousPlayer(message);
        }
	}
	
	/*
	* Function assignPlayerByUUID sets the player with the given UUID from the player list as the current player.
	*/
	private void assignPlayerByUUID(String player_uuid) {
		// Linear search of fplayers by UUID with no end-of-list check, so callers must first
		// confirm the UUID is present, as selectPlayer does through uuidlist, which is filled in
		// the same loop as fplayers.
		int indice = 0;
		boolean found = false;
		
		while(!found) {
			if (fplayers.get(indice).getPlayer_uuid().equals(player_uuid)){
				found = true;
				// fplayer becomes the list entry itself, while player only gets copied values;
				// later resets of fplayer therefore also change that entry in fplayers.
				fplayer = fplayers.get(indice);
				player.setNickname(fplayers.get(indice).getNickname());
				player.setMonths(fplayers.get(indice).getMonths());
				player.setUUID(fplayers.get(indice).getPlayer_uuid());
			}
			else
				indice ++;
		}

	}	
	
	//***************** REFRESH PLAYERS *********************
	void onSuccessRefreshPlayerList(int statusCode, JSONObject content) {
        String message = "";
        try {
            // All three lists are cleared and rebuilt in one pass, keeping their indexes aligned;
            // if parsing fails part-way they hold only the players read so far.
            players.clear();
            fplayers.clear();
            uuidlist.clear();
            JSONArray objectsArray = content.getJSONArray("objects");
            for (int i = 0; i < objectsArray.length(); i++) {
                JSONObject player_json = objectsArray.getJSONObject(i);
                uuidlist.add(player_json.getString("player_uuid"));

                //FullPlayer settings
                FullPlayer fplayer = new FullPlayer();
                // The fplayer and player declared in this loop shadow the fields of the same name,
                // so a refresh does not change the current player.
                fplayer.setNickname(player_json.get("nickname").toString());
                fplayer.setMonths(player_json.getInt("months"));
                fplayer.setPlayer_id(player_json.getInt("id"));
                fplayer.setPlayer_uuid(player_json.getString("player_uuid"));
                fplayer.setSex(player_json.get("sex").toString());
                // The list request is filtered by tutor, so every entry takes the logged-in
                // tutor's id rather than reading it from the JSON.
                fplayer.setTutor_id(tutor.getTutor_id());
                fplayers.add(fplayer);

                //Player settings
                Player player = new Player();
                player.setNickname(player_json.get("nickname").toString());
                player.setMonths(player_json.getInt("months"));
                player.setUUID(player_json.getString("player_uuid"));
                players.add(player);

            }
            message = "Player List Refreshed";
            Log.i(LOG_TAG, "--- " + message + " ---");
            staticResponseHandler.onSuccessPlayerList(players);
        } catch (JSONException e) {
            message = "JSONError when parsing updated player list.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailurePlayerList(message);
        }
	}

    void onFailureRefreshPlayerList(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error RefreshPlayerList: Api username or api_key may be incorrect."; break;}
                case 404 : {message = "Error RefreshPlayerList: Wrong URL."; break;}
                case 500 : {message = "Internal Error RefreshPlayerList: Please, try again later."; break;}
                default : {message = "Error RefreshPlayerList: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error RefreshPlayerList: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailurePlayerList(message);
    }
	
	//***************** API CALL FOR REFRESH PLAYERS *********************
    @Override
	public void refreshPlayerList()	{
        // -1 is the logged-out tutor id set by restart and restartTutor; without a login there is
        // no tutor to filter by.
        if (tutor.getTutor_id() == -1){
            String message = "Error: not logged yet.";
            staticResponseHandler.onFailurePlayerList(message);
            return;
        }
        // createAPIURL already ends with a query, so the tutor filter is joined with &.
        sendApiGetMessage(createAPIURL(BASIC_PLAYER) + "&tutor=" + tutor.getTutor_id(), PelvarioQueueMethods.RefreshPlayers);
	} 

    @Override
    public List<Player> getPlayerList() {
        // An empty list is returned as null, so callers must check for null rather than for an
        // empty list.
        if(players.isEmpty())
            return null;
        else
            return players;
    }

    @Override
    public Player getSelectedPlayer() {
        // Null until a UUID has been set by a lookup, a selection, a new anonymous player or the
        // default-player fallback.
        if(player.getUUID() == null)
            return null;
        else
            return player;
    }

    @Override
    public void selectPlayer(String player_uuid) throws IllegalArgumentException {
        // Both checks throw IllegalArgumentException; the second one guarantees that
        // assignPlayerByUUID finds the UUID in fplayers and its search ends.
        if (tutor.getTutor_uuid() == null)
            throw new IllegalArgumentException("Error: Tutor not selected yet. Please, log in before selecting a player.");
        if(!uuidlist.contains(player_uuid))
            throw new IllegalArgumentException("Error: The provided UUID didn't match any player.");
        assignPlayerByUUID(player_uuid);
    }
	
	// ***************** CREATE FINAL GAMEPLAY ***********************
	void onSuccessCreateFinalGameplay(int statusCode, JSONObject content){
		try{
		    // Only the server id is read; the UUID was chosen locally in createFinalGameplay. A
		    // missing id rolls the gameplay back through restartGameplay.
		    gameplay_id = content.getInt("id");
		} catch (JSONException e)  {
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: "+fplayer.player_id+" . ContentAppId: " +contentapp_id);
			restartGameplay();
			return;
		}
		staticResponseHandler.onSuccessCreateGameplay();
	} 
		
	void onFailureCreateFinalGameplay(Throwable error, JSONObject content){
        String message = "";
        // Rolled back before the message is built, so createGameplay can be called again straight
        // away.
        restartGameplay();
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error CreateGameplay: The api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error CreateGameplay: Most likely wrote a wrong URL."; break;}
                case 404 : {message = "Error CreateGameplay: Wrong URL."; break;}
                case 500 : {message = "Internal Error CreateGameplay: Please, try again later."; break;}
                default : {message = "Error CreateGameplay: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error CreateGameplay: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureCreateGameplay(message);
	}
	
	private void createFinalGameplay(){
	    // Builds the creation request and takes over gameplay_uuid locally before the server
	    // replies, so sendGameRawData and sendEbookRawData can already run before
	    // onSuccessCreateFinalGameplay stores gameplay_id.
	    String player_uuid = fplayer.getPlayer_uuid();
		JSONObject json = new JSONObject();
		try{
			json.put("contentapp_uuid", this.contentapp_uuid);
			json.put("player_uuid", player_uuid);
			json.put("is_playing", true);

			//IF ANY GAMEPLAY IS CREATED THEN IT IS SAVED IN A EBOOK VARIABLE
			if (gameplay_uuid!= null){
                if (Conf.D) Log.i(LOG_TAG, "--- Stored previously existing Ebook Gameplay ---");
			    // The open gameplay is sent as parent_gp and moved with its rawdata into the ebook
			    // slots, and recording restarts on fresh objects.
			    json.put("parent_gp",this.gameplay_uuid);
                gameplay_ebook_id = this.gameplay_id;
                gameplay_ebook_uuid = this.gameplay_uuid;
                rawdata_ebook = rawdata;
                rawdataVars_ebook = rawdataVars;
                rawdata = new Rawdata(legacy);
                rawdataVars = new RawdataVars();
				}
			// A random UUID with its dashes removed, 32 hex characters, becomes the new gameplay's
			// identity.
			this.gameplay_uuid = UUID.randomUUID().toString().replace("-", "");
			json.put("gameplay_uuid", this.gameplay_uuid);
			if (Conf.D) Log.i(LOG_TAG, "--- Creating new Gameplay  "+gameplay_uuid+" ---");
			
			// Removes every backslash from the serialized body, including the escapes org.json
			// writes before forward slashes.
			String data = json.toString().replace("\\", ""); 
			sendApiPostMessage(createAPIURL(UUID_GAMEPLAY), data, PelvarioQueueMethods.CreateGameplay);
			
			// If gameplay_id still holds an id at this point, the new gameplay_uuid, that id and
			// the current rawdata move into the ebook slots, and recording continues on fresh
			// Rawdata and RawdataVars.
			if (gameplay_id != -1) { 
                gameplay_ebook_id = this.gameplay_id;
                gameplay_ebook_uuid = this.gameplay_uuid;
                rawdata_ebook = rawdata;
                rawdataVars_ebook = rawdataVars;
                rawdata = new Rawdata(legacy);
                rawdataVars = new RawdataVars();
		    }

		}catch (Exception e1) {	
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: "+fplayer.getPlayer_uuid()+" . ContentAppId: " +contentapp_uuid);
		}
	}
	
	//***************** CREATE GAMEPLAY BY SUBCONTENT UUID *********************
    @Override
	public void createGameplay(String subcontent_uuid) {
        // Checks stop at the first failure and report through onFailureCreateGameplay; the
        // subcontent UUID is stored only after all pass, and sendGameRawData later requires it.
        if(subcontent_uuid == null){
            staticResponseHandler.onFailureCreateGameplay("Error: SubContent UUID not informed yet");
            return;
        }

        if(fplayer.getPlayer_uuid() == null) {
            staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
            return;
        }

        if (gameplay_uuid!= null){
            //If normal Gameplay is alredy created cannot be created other.
            staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
            return;
        }
        this.subcontent_uuid = subcontent_uuid;
        createFinalGameplay();
	}
	
	//***************** CREATE GAMEPLAY BY CONTENT UUID  *********************
    @Override
	public void createGameplay() {
        // Content-based variant: it requires setContentUUID instead of a subcontent UUID and
        // leaves subcontent_uuid as it was.
        if(fplayer.getPlayer_uuid() == null) {
            staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
            return;
        }

        if(content_uuid == null) {
            staticResponseHandler.onFailureCreateGameplay("Error: Content UUID not informed yet");
            return;
        }

        if (gameplay_uuid!= null){
            //If normal Gameplay is alredy created cannot be created other.
            staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
            return;
        }
        createFinalGameplay();
	}
	
	// ***************** CLOSE GAMEPLAY *********************
	void onSuccessCloseGameplay(int statusCode, JSONObject content) {
        // No local state changes here; closeGameplay already reset the gameplay when it queued the
        // request.
        staticResponseHandler.onSuccessCloseGameplay();	
	}

    void onFailureCloseGameplay(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error CloseGameplay: The api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error CloseGameplay: Most likely wrote a wrong URL."; break;}
                case 404 : {message = "Error CloseGameplay: Wrong URL."; break;}
                case 500 : {message = "Internal Error CloseGameplay: Please, try again later."; break;}
                default : {message = "Error CloseGameplay: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error CloseGameplay: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureCloseGameplay(message);
    }
	
	//***************** API CALL FOR CLOSE GAMEPLAY *********************
    @Override
	public void closeGameplay() {
        // Requires an open gameplay. The finish request body carries the UUID, so the local reset
        // at the end can run before the server answers.
        if(gameplay_uuid == null) {
            staticResponseHandler.onFailureCloseGameplay("Error: Gameplay not created.");
            return;
        }

		String GameplayURI = UUID_GAMEPLAY+"finish/";
        JSONObject json = new JSONObject();

        try {
            json.put("gameplay_uuid", gameplay_uuid);
            String data = json.toString().replace("\\", "");
			Log.i(LOG_TAG, "--- Gameplay Closed ---" );
            sendApiPostMessage(createAPIURL(GameplayURI), data, PelvarioQueueMethods.CloseGameplay);
        } catch(JSONException je) {
            staticResponseHandler.onFailureCloseGameplay("JSON Exception. PlayerUUID: " + fplayer.getPlayer_uuid());
        }
		// Runs even when the body could not be built. A stashed ebook gameplay becomes current
		// again; otherwise gameplay_uuid returns to null and a new gameplay may be created.
		this.restartGameplay();
	}
	
	// ###################################
	// ########## LOGIN MANAGEMENT ########## 
	// ###################################
	
	//***************** LOGIN FUNCTIONS *********************
	void onSuccessLogin(int statusCode, JSONObject content){
        try {
            // The tutor comes from the profile object of the login reply; onSuccessLogin is
            // reported before the player list refresh is queued, so a player-list callback follows
            // it.
            JSONObject object_profile =  content.getJSONObject("profile");
            tutor.setTutor_id(object_profile.getInt("id"));
            tutor.setTutor_uuid(object_profile.get("userprofile_uuid").toString());
            tutor.setSex(object_profile.get("sex").toString());
            String message = "Logged in";
            Log.i(LOG_TAG, "--- "+message+" ---");
            staticResponseHandler.onSuccessLogin();
            refreshPlayerList();
        } catch (JSONException e){
            String message = "JSONError when parsing tutor at login.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureLogin(message);
        }
	}

    void onFailureLogin(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error Login: The username and password do not match in the database."; break;}
                case 403 : {message = "Error Login: The credentials correspond to a user other than a tutor (parent/teacher), or the user is deactivated."; break;}
                case 404 : {message = "Error Login: Wrong URL."; break;}
                case 500 : {message = "Internal Error Login: Please, try again later."; break;}
                default : {message = "Error Login: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error Login: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureLogin(message);
    }
	
	//***************** API CALL FOR LOGIN FUNCTIONS *********************
    @Override
	public void login(String username, String password) {

        // Login needs only one of the two identifiers; a request is queued only when at least one
        // is set.
        if (contentapp_uuid == null && content_uuid == null) {
            staticResponseHandler.onFailureLogin("Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            String data = json.toString();
            sendApiPostMessage(createAPIURL(BASIC_LOGIN), data, PelvarioQueueMethods.Login);
        } catch (JSONException e) {
            String message = "JSONError when preparing data for login.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureLogin(message);
        }
	}
	
	//***************** LOGOUT FUNCTIONS *********************
	void onSuccessLogout(int statusCode, JSONObject content) {
        // Local state is cleared only when the server confirms; on failure the tutor, the player
        // and the lists stay as they were.
        restart();
        restartPlayersList(); 
        restartPlayer();
        restartTutor(); 
        staticResponseHandler.onSuccessLogout();
	} 
	
	void onFailureLogout(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 401 : {message = "Error Logout: The Api user or the api_key are incorrect. Please, check you credentials."; break;}
                case 500 : {message = "Internal Error Logout: Please, try again later."; break;}
                default : {message = "Error Logout: Cannot logout. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error Logout: Exception when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureLogout(message);
	}

	//***************** API CALL FOR LOGOUT FUNCTIONS *********************
    @Override
	public void logout() {
	    // Logs before queuing; the actual reset waits for onSuccessLogout.
	    Log.i(LOG_TAG, "--- Logged out ---");
        sendApiGetMessage(createAPIURL(BASIC_LOGOUT), PelvarioQueueMethods.Logout);
	}

    //*************** CHECK CATEGORIES **********************
    private PelvarioResponse checkCategories(String category, String subcategory) {
        // Only the listed categories constrain the subcategory; any other category, text and maths
        // included, makes every subcategory valid. Example: animal/tiger passes, animal/rose
        // fails.
        if (category.equals("polygon") && !(rawdataVars.possiblePolygonSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("animal") && !(rawdataVars.possibleAnimalSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("person") && !(rawdataVars.possiblePersonSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("object") && !(rawdataVars.possibleObjectSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("puzzle") && !(rawdataVars.possiblePuzzleSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("bodypart") && !(rawdataVars.possibleBodyPartsSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("presence") && !(rawdataVars.possiblePresenceSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("plant") && !(rawdataVars.possiblePlantSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("drawing") && !(rawdataVars.possibleDrawingSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("musicalinstrument") && !(rawdataVars.possibleMusicalInstrumentSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("vehicle") && !(rawdataVars.possibleVehicleSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else if (category.equals("clothing") && !(rawdataVars.possibleClothingSubcategories.contains(subcategory)))
            return PelvarioResponse.InvalidElementSubcategory;
        else
            return PelvarioResponse.Valid;
    }

    // ########## MESSAGE UTILITIES ########## //
    private void restart() {
        // Clears the content UUID and the tutor identity; contentapp_uuid stays set.
        content_uuid = null;
        tutor.tutor_uuid = null;
        tutor.tutor_id = -1; 
	}
	
	private void restartPlayersList() {
		// Empties players and uuidlist, so selectPlayer rejects every UUID until the next refresh.
		players.clear();
		uuidlist.clear();
	}
	
	private void restartPlayer() {
        // Returns both player objects to their empty values; because fplayer may be an entry of
        // fplayers after selectPlayer, that entry is reset as well.
        fplayer.setMonths(0);
        fplayer.setNickname(null);
        fplayer.setPlayer_id(-1);
        fplayer.setPlayer_uuid(null);
        fplayer.setSex("U");
        fplayer.setTutor_id(0);
        player.setUUID(null);
        player.setMonths(0);
        player.setNickname(null);
	}
	
	private void restartTutor() {
        // Back to the logged-out state: tutor id -1 makes refreshPlayerList refuse, and a null
        // tutor UUID makes newPlayer and selectPlayer refuse.
        tutor.setTutor_id(-1);
        tutor.setTutor_uuid(null);
        tutor.setSex("U");
        tutor.setchildren(null);
	}
	
	private void restartGameplay() {
        // Clears the subcontent, then either restores the stashed ebook gameplay with its rawdata
        // or marks no gameplay as open; gameplay_ebook_id and the ebook rawdata references are
        // left as they were.
        subcontent_uuid = null;
        if (gameplay_ebook_uuid != null){
            gameplay_uuid = gameplay_ebook_uuid;
            gameplay_id = gameplay_ebook_id;
            rawdataVars = rawdataVars_ebook;
            rawdata = rawdata_ebook;
            gameplay_ebook_uuid = null;
        }
        else{
            gameplay_id = -1;
            gameplay_uuid = null;
        }
	}
	
	/**
	 * Milliseconds since startPlaying, or 0 before it. Example: started at 1,000,000 ms and called
	 * at 1,002,500 ms gives 2500.
	 */
	private long setTimestamp() {
		long timestamp = 0;
		if (rawdataVars.startRawdata != DefaultValues.unstarted_rawdata)
			timestamp = System.currentTimeMillis() - rawdataVars.startRawdata;
		return timestamp;
	}
	
	// ###################################
	// ########## RAW DATA ########## 
	// ###################################
	
	//This implementation does not allow to use the SDK without a started gameplay.
    @Override
	public PelvarioResponse startPlaying() {
        // Timestamps count from this moment; calling it again restarts the clock without clearing
        // data already recorded.
        if (gameplay_uuid == null ) {
            if (Conf.D) Log.w(LOG_TAG, "Null Gameplay UUID sent");
            return PelvarioResponse.GameplayNotCreated;
        }
        rawdataVars.startRawdata = System.currentTimeMillis();
        return PelvarioResponse.Valid;
	}
	
	private void resetStartPlaying() {
        // Clears the per-recording bookkeeping and leaves the JSON already stored in rawdata
        // untouched; afterwards ids may be reused and all order counters restart at 0.
        rawdataVars.element_ids.clear();
        rawdataVars.sound_ids.clear();
        rawdataVars.startRawdata = DefaultValues.unstarted_rawdata;
        rawdataVars.startDragging = DefaultValues.unstarted_dragging;
        rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
        rawdataVars.order_TNO = 0;
        rawdataVars.order_TOO = 0;
        rawdataVars.order_dragging = 0;
        rawdataVars.element_id = null;
        rawdataVars.pos_dragging =  null;
        rawdataVars.order_anim = 0;
		rawdataVars.tempAnim_ids.clear();
		rawdataVars.tempAnim.clear();
	}
	
    @Override
	public PelvarioResponse setSuccesses(int successes) {
		// Zero is allowed; only negative counts are rejected, and the value replaces any earlier
		// one.
		if (successes < 0) {
            if (Conf.D) Log.w(LOG_TAG, "Negative amount of successes");
			return PelvarioResponse.NegativeInteger;
		}
        rawdata.setSuccesses(successes);
		return PelvarioResponse.Valid;
	}
	
    @Override
	public PelvarioResponse setFailures(int fails) {
		if (fails < 0) {
            if (Conf.D) Log.w(LOG_TAG, "Negative amount of failures");
            return PelvarioResponse.NegativeInteger;
		}
        rawdata.setFails(fails);
		return PelvarioResponse.Valid;
	}
	
		
	// ###### Elements ######
    @Override
	public PelvarioResponse addElement(Element element) {
		
        //Comprobación de que no sea Null
		if (element == null) {
            // Validation runs before anything is stored, so a rejected element leaves no trace and
            // its id can be offered again.
            if (Conf.D) Log.w(LOG_TAG, "Added null Element");
			return PelvarioResponse.EmptyElement;
		}
		
		//Que no esté repetido
		if (rawdataVars.element_ids.contains(element.getId())) {
            // Ids are compared exactly here, while startAnimation, the taps, the drags and
            // evaluate look up the lowercased id, so elements meant for those calls need lowercase
            // ids.
            if (Conf.D) Log.w(LOG_TAG, "Repeated element: " + element.getId());
			return PelvarioResponse.NonUniqueElementId;
		}
		
		//Verificar que el objeto està dentro de la pantalla (posicions < size)
		if (!((element.getPos().get(0) <= w_dev) && (element.getPos().get(1) <= h_dev))) {
            // Only upper bounds are checked, and the position needs at least x and y. Example: on
            // a 1080 by 1920 device, (1000, 2000) is rejected.
            if (Conf.D) Log.w(LOG_TAG, "Element positions exceed the Device Screen");
			return PelvarioResponse.InvalidElementPosition;
		}
		
		// Verify that element.category is valid
		if ((element.getCategory()!=null)&&(!rawdataVars.possibleCategories.contains(element.getCategory())))  {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Element category");
            // An unknown category is replaced by object/other instead of rejecting the element,
            // and the caller's object is changed in place.
            element.setCategory(defaultCategory);
            element.setSubcategory(defaultSubcategory);
        }
		
		// Verify that element.subcategory is valid
		if ((element.getSubcategory() != null) && (element.getCategory() != null))  {
			// A known category with a disallowed subcategory falls back the same way. Example:
			// animal/unicorn becomes object/other.
			if (!(checkCategories(element.getCategory(), element.getSubcategory()).equals(PelvarioResponse.Valid))) {
                if (Conf.D) Log.w(LOG_TAG, "Invalid Element subcategory");
                element.setCategory(defaultCategory);
                element.setSubcategory(defaultSubcategory);
            }
        }
		
		// Verify that element.type is valid
		if (!rawdataVars.possibleElementTypes.contains(element.getType())) {
            // Type, visual type and dimension have no fallback and reject the element with a
            // specific code.
            if (Conf.D) Log.w(LOG_TAG, "Invalid Element type");
            return PelvarioResponse.InvalidElementType;
        }
		
		// Verify that element.subtype is valid
		if (!rawdataVars.possibleElementSubTypes.contains(element.getVisual_type())) {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Element subtype");
            return PelvarioResponse.InvalidElementSubType;
        }
		
		// Verify that element.dimension is valid
		if (!rawdataVars.possibleElementDimensions.contains(element.getDimension())) {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Element dimensions");
            return PelvarioResponse.InvalidElementDimension;
        }
		
		//Calcul del timestamp
		long appears; 
		// Inside addElements all elements share the batch timestamp; a single call takes the
		// current time.
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add)    //El funcionamiento correcto es este excepto cuando se llama por cada elemento del array
			appears = setTimestamp(); //Metodo de calculo
		else
			appears = rawdataVars.multipleAddTimestamp; //Si se està llamando desde el addElements, hay que asignar a partir del multipleAdd
		
		//Añade el elemento_id a una lista que se revisarà para ver si el id està duplicado
        rawdataVars.element_ids.add(element.getId());
		//Añadimos la funcionalidad de colores opcionales para no obligar a metor el parametro si el objeto no tiene color concreto
		JSONObject object_elem = new JSONObject();
		// The id has already been recorded at this point, so a JSON error below still leaves it in
		// element_ids even though no element JSON is stored.
		try {
			object_elem.put("id", element.getId());
			object_elem.put("type", element.getType());
			object_elem.put("visual_type",  element.getVisual_type());
			object_elem.put("dimension", element.getDimension());
			JSONObject size = new JSONObject();
			// size needs at least w and h; a third entry is written as z.
			size.put("w", element.getSize().get(0));
			size.put("h", element.getSize().get(1));
			if (element.getSize().size() > 2)
				size.put("z", element.getSize().get(2));
			object_elem.put("size", size);
			// A missing color is written as JSON null rather than left out.
			jsonPutParam(object_elem, "color", element.getColor());
			object_elem.put("category", element.getCategory());
			object_elem.put("subcategory", element.getSubcategory());
            object_elem.put("x_pos", element.getPos().get(0));
            object_elem.put("y_pos", element.getPos().get(1));
            // A 2D position gets z_pos 0, so the stored element always has three coordinates.
            if(element.getPos().size() > 2)
                object_elem.put("z_pos", element.getPos().get(2));
            else
                object_elem.put("z_pos", 0);
            object_elem.put("visibility", element.getVisibility());
            object_elem.put("alpha", element.getAlpha());
			object_elem.put("appears", appears);
			JSONArray d_fields_array = new JSONArray();
			// Each extra field is serialized by parseDynamicField together with its nested fields;
			// these are not validated the way addDynamicField validates.
			for (int i = 0; i < element.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(element.getExtra_fields().get(i)));
			}
			object_elem.put("extra_fields", d_fields_array);

            rawdata.setElement(object_elem);
            if (Conf.D) Log.i(LOG_TAG, "Added element: '" + element.getId() + "'");
		}catch (JSONException e) {	
            Log.e(LOG_TAG, "JSONError when adding single element from list.");
			return PelvarioResponse.JSONError;
		}	
		return PelvarioResponse.Valid;
	}
	
    @Override
	public PelvarioResponse addElements(List<Element> elements) {
		// An empty list is rejected; the list itself must not be null.
		if (elements.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty Elements array");
			return PelvarioResponse.EmptyElement;
		}
        // One timestamp for the whole batch. Example: three elements added 2500 ms after
        // startPlaying all get appears 2500.
        rawdataVars.multipleAddTimestamp = setTimestamp();  //Per afegir el mateix timestamp a tots els objectes.
				
		for (int i = 0; i < elements.size(); i++) {
            PelvarioResponse res = addElement(elements.get(i));
			// Stops at the first failing element and returns its code; elements before it stay
			// recorded and the rest are not added. The shared timestamp is reset on both exits so
			// later single adds take their own time.
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
		}
		
        rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
		return PelvarioResponse.Valid;
	}
	
	// ###### Sounds ######		
    @Override
	public PelvarioResponse addSound(Sound sound) {

        //Comprobación de que no sea Null
        if (sound == null) {
            if (Conf.D) Log.w(LOG_TAG, "Null Sound");
            return PelvarioResponse.EmptySound;
        }

        //Que no esté repetido
        if (rawdataVars.sound_ids.contains(sound.getId())) {
            // Sounds are validated like elements but have no position, type or dimension; a
            // rejected sound is not recorded.
            if (Conf.D) Log.w(LOG_TAG,"Repeated sound id: " + sound.getId());
            return PelvarioResponse.NonUniqueSoundId;
        }
		
		// Verify that sound.category is valid
		if ((sound.getCategory()!=null)&&(!rawdataVars.possibleCategories.contains(sound.getCategory())))  {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Sound category");
            // An unknown category or disallowed subcategory falls back to object/other, changing
            // the caller's Sound in place.
            sound.setCategory(defaultCategory);
            sound.setSubcategory(defaultSubcategory);
        }
		
		// Verify that sound.subcategory is valid
		if ((sound.getSubcategory() != null) && (sound.getCategory() != null))  {
			if (!(checkCategories(sound.getCategory(), sound.getSubcategory()).equals(PelvarioResponse.Valid))) {
                if (Conf.D) Log.w(LOG_TAG, "Invalid Sound subcategory");
                sound.setCategory(defaultCategory);
                sound.setSubcategory(defaultSubcategory);
            }
        }	
		
		// ### Calcul del timestamp ###
		
		long appears;
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add)    //El funcionamiento correcto es este excepto cuando se llama por cada elemento del array
			appears = setTimestamp(); //Metodo de calculo
		else
			appears = rawdataVars.multipleAddTimestamp; //Si se está llamando desde el addSounds, hay que asignar a partir del multipleAdd

		//Añade el sound_id a una lista que se revisa para ver si el id está duplicado
        rawdataVars.sound_ids.add(sound.getId());
		// As with elements, the id is already recorded before the JSON is built.
		JSONObject object_sound = new JSONObject();
		try {
			object_sound.put("id", sound.getId());			
			object_sound.put("category", sound.getCategory());
			object_sound.put("subcategory", sound.getSubcategory());
			object_sound.put("appears", appears);
			JSONArray d_fields_array = new JSONArray();
			for (int i = 0; i < sound.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(sound.getExtra_fields().get(i)));
			}
			object_sound.put("extra_fields", d_fields_array);

            rawdata.setSound(object_sound);
            if (Conf.D) Log.i(LOG_TAG, "Added sound: '"+sound.getId()+"'");
        }catch (JSONException e) {	
            Log.e(LOG_TAG, "JSONError when adding single sound.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}
	
    @Override
	public PelvarioResponse addSounds(List<Sound> sounds) {
		// Same batch pattern as addElements: one shared appears value, and a stop at the first
		// failure with earlier sounds kept.
		if (sounds.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty Sounds array");
            return PelvarioResponse.EmptySoundsList;
		}
        rawdataVars.multipleAddTimestamp = setTimestamp();  //Per afegir el mateix timestamp a tots els objectes ***APPEARS TIME***
						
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
	
	// ###### DynamicField ######		
	private JSONObject parseDynamicField(DynamicField d_field) throws JSONException {
		// Recursive serializer used by every method that takes extra fields. Each field becomes
		// name, type, an optional value, its nested fields as a JSON array, category and
		// subcategory; a JSON error is logged at every level and rethrown to the caller.
		JSONObject d_field_object = new JSONObject();
		try {
			d_field_object.put("name", d_field.getName());
			d_field_object.put("type", d_field.getType());
			
			// The value is only added when set; null values are rejected beforehand in addDynamicField
			if (d_field.getValue() != null) {
				d_field_object.put("value", d_field.getValue());
			}

			// Nested fields are serialized depth first in list order; the fields list must not be
			// null.
			JSONArray subfield_objs = new JSONArray();
			for (int i = 0; i < d_field.getFields().size(); i++) {
				subfield_objs.put(parseDynamicField(d_field.getFields().get(i)));
			}
			
			d_field_object.put("fields", subfield_objs);
			d_field_object.put("category", d_field.getCategory());
			d_field_object.put("subcategory", d_field.getSubcategory());
		}catch (JSONException e) {	
            Log.e(LOG_TAG, "JSONError when parsing single dynamic field.");
			throw e;
		}
		return d_field_object;
	}
	
    @Override
	public PelvarioResponse addDynamicField(DynamicField d_field) {
		//Comprobación de que no sea Null
		if (d_field == null) {
            // Top-level dynamic fields go through the same category fallback as elements and
            // sounds, then their type must be one of possibleDynamicFieldTypes.
            if (Conf.D) Log.w(LOG_TAG, "Null DynamicField");
			return PelvarioResponse.EmptyField;
		}
		
		// Verify that d_field.category is valid
		if ((d_field.getCategory()!=null)&&(!rawdataVars.possibleCategories.contains(d_field.getCategory())))  {
            if (Conf.D) Log.w(LOG_TAG, "Invalid DynamicField category");
            d_field.setCategory(defaultCategory);
            d_field.setSubcategory(defaultSubcategory);
        }
		
		// Verify that d_field.subcategory is valid
		if ((d_field.getSubcategory()!=null)&&(d_field.getCategory()!=null))  {
			if(!(checkCategories(d_field.getCategory(), d_field.getSubcategory()).equals(PelvarioResponse.Valid))) {
                if (Conf.D) Log.w(LOG_TAG, "Invalid DynamicField subcategory");
                d_field.setCategory(defaultCategory);
                d_field.setSubcategory(defaultSubcategory);
            }
        }
		
		// Verify that d_field.type is valid
		if (!rawdataVars.possibleDynamicFieldTypes.contains(d_field.getType())) {
            if (Conf.D) Log.w(LOG_TAG, "Invalid DynamicField type");
            return PelvarioResponse.InvalidType;
        }		
		
		// Verify that d_field.value is valid (valid introduction of value within the types that accept values)
		List<String> complexDynamicFieldTypes = Arrays.asList("dict", "list");

		// Only dict and list may come without a value, since they carry their content in nested
		// fields. Example: an int field with a null value returns EmptyField.
		if((!complexDynamicFieldTypes.contains(d_field.getType())) && (d_field.getValue() == null)) {
            if (Conf.D) Log.w(LOG_TAG, "DynamicField's Value is null");
            return PelvarioResponse.EmptyField;			
        }
	
		try {
			// Stored in the rawdata only after the whole field, nested fields included, has been
			// serialized.
			JSONObject d_field_object= parseDynamicField(d_field);
            rawdata.addDynamicField(d_field_object);
		}catch (JSONException e) {	
            Log.e(LOG_TAG, "JSONError when adding single dynamic field.");
			return PelvarioResponse.JSONError;
		}
		
		return PelvarioResponse.Valid;
	}
	
    @Override
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields) {
		if (d_fields.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty DynamicFields array");
            return PelvarioResponse.EmptyArray;
		}

		// Stops at the first invalid field and returns its code; fields added before it stay in
		// the rawdata.
		for (int i = 0; i < d_fields.size(); i++) {
            PelvarioResponse res = addDynamicField(d_fields.get(i));
			if (res != PelvarioResponse.Valid){
                Log.e(LOG_TAG, "Received error when adding single dynamic field from list: " + res);
				return res;
				}
			}
		return PelvarioResponse.Valid;
	}
			
	// ###### Animations ######		
    @Override
	public PelvarioResponse addFixedAnimation(Animation animation) {
		//Comprovación de que el objeto no sea Null
		if (animation == null) {
            if (Conf.D) Log.w(LOG_TAG, "Null animation");
			return PelvarioResponse.EmptyAnimation;
		}
		
		// Verify that animation's element id has been set as a previous object
		if (!rawdataVars.element_ids.contains(animation.getElement_id())) {
            // Element ids are compared exactly as given, and the element must have been added
            // earlier in this recording.
            if (Conf.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;		
		}
		
		// Verify that animation's sound id has been set as a previous object
		if ((!rawdataVars.sound_ids.contains(animation.getSound_id()))&&(animation.getSound_id()!=null)) {
            // A null sound id means no sound; a non-null one must name a sound added earlier.
            if (Conf.D) Log.w(LOG_TAG, "Sound related to animation does not exist");
            return PelvarioResponse.AnimationNoSoundRelated;
		}
		
		// Verify that animation's start position is within the device dimensions
		if (!((animation.getSt_pos().get(0) <= w_dev) && (animation.getSt_pos().get(1) <= h_dev))) {
            // Start and end each need at least x and y; only upper bounds against the device size
            // are checked.
            if (Conf.D) Log.w(LOG_TAG, "Animation's start position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		
		// Verify that animation's end position is within the device dimensions
		if (!((animation.getEnd_pos().get(0) <= w_dev) && (animation.getEnd_pos().get(1) <= h_dev))) {
            if (Conf.D) Log.w(LOG_TAG, "Animation's end position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		
		// Verify that animation's type is valid
		if (!rawdataVars.possibleAnimTypes.contains(animation.getType())) {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Animation type");
            return PelvarioResponse.InvalidAnimationType;
        }
		
		//CALCUL DEL TIMESTAMP, HAPPENS_START
		long happens_start;
		// Batch calls share one start time; single calls use the current time.
		if (rawdataVars.multipleAddTimestamp == DefaultValues.unstarted_multiple_add)    //El funcionamiento correcto es este excepto cuando se llama por cada elemento del array
			happens_start = setTimestamp(); //Metodo de calculo
		else
			happens_start = rawdataVars.multipleAddTimestamp; //Si se está llamando desde el addFixedAnimations, hay que asignar a partir del multipleAdd
		
		// order_anim is shared with startAnimation, so fixed and temporal animations are numbered
		// in one sequence. Example: a fixed animation added after one started animation gets order
		// 2.
		rawdataVars.order_anim++;
		JSONObject object_anim = new JSONObject();
		try {
			object_anim.put("element_id", animation.getElement_id());
			object_anim.put("st_x", animation.getSt_pos().get(0));
			object_anim.put("st_y", animation.getSt_pos().get(1));
			if (animation.getSt_pos().size() > 2)
				object_anim.put("st_z", animation.getSt_pos().get(2));
			else
				object_anim.put("st_z", 0);
			object_anim.put("end_x", animation.getEnd_pos().get(0));
			object_anim.put("end_y", animation.getEnd_pos().get(1));
			if (animation.getEnd_pos().size() > 2)
				object_anim.put("end_z", animation.getEnd_pos().get(2));
			else
				object_anim.put("end_z", 0);
			object_anim.put("order", rawdataVars.order_anim);
			object_anim.put("type", animation.getType());
			object_anim.put("happens_start", happens_start);
			// The end time is computed, not measured: start plus the animation's duration.
			// Example: start 2500 and duration 800 give 3300.
			object_anim.put("happens_end", happens_start + animation.getDuration());
			object_anim.put("max_x", animation.getMax_x());
			object_anim.put("max_y", animation.getMax_y());
			JSONArray d_fields_array = new JSONArray();
			for (int i = 0; i < animation.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(animation.getExtra_fields().get(i)));
			}
			object_anim.put("extra_fields", d_fields_array);

            rawdata.setAnimation(object_anim);
		}catch (JSONException e) {	
            Log.e(LOG_TAG, "JSONError when adding single element from list.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}
	
    @Override
	public PelvarioResponse addFixedAnimations(List<Animation> animations) {
		if (animations.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty Animations array");
            return PelvarioResponse.EmptyAnimation;
		}
        // Same batch pattern as addElements: a shared start time, a stop at the first failure, and
        // the sentinel restored on both exits.
        rawdataVars.multipleAddTimestamp = setTimestamp();

		for (int i = 0; i < animations.size(); i++) {
            PelvarioResponse res = addFixedAnimation(animations.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;
				return res;
			}
			}
        rawdataVars.multipleAddTimestamp = DefaultValues.unstarted_multiple_add;	
		return PelvarioResponse.Valid;
	}
	
	
	// ###### Temporal Animations ###### //
	
	// Start Animation
    @Override
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos, String type) {
		
		// Verify that animation's element id has been set as a previous object
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
            // The id is lowercased for the lookup, so it only matches an element registered with a
            // lowercase id; a null id throws.
            if (Conf.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;	
			}
		
		// Verify that animation's start position is within the device dimensions
		if (!((st_pos.get(0) <= w_dev) && (st_pos.get(1) <= h_dev))) {
            // st_pos needs at least two entries; only upper bounds are checked.
            if (Conf.D) Log.w(LOG_TAG, "Animation's start position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		
		// Verify that animation's type is valid
		if (!rawdataVars.possibleAnimTypes.contains(type.toLowerCase(LOC_ENG))) {
            if (Conf.D) Log.w(LOG_TAG, "Invalid Animation type");
            return PelvarioResponse.InvalidAnimationType;
        }
		
		// The order is fixed at start time, so an animation ended later keeps its place in the
		// sequence by start.
		rawdataVars.order_anim++;
		rawdataVars.tempAnim_ids.add(element_id.toLowerCase(LOC_ENG));

		// Nothing is written to the rawdata yet; the start data waits in tempAnim until
		// endAnimation or closeOpenAnimation completes it.
		TemporalAnimation temp = new TemporalAnimation(element_id.toLowerCase(LOC_ENG),st_pos,type.toLowerCase(LOC_ENG),setTimestamp(),rawdataVars.order_anim);
		rawdataVars.tempAnim.add(temp);
		
		return PelvarioResponse.Valid;
	}
	
	// End Animation
	private PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos, boolean hasEndPos) {
		
		// Verify that animation's element id has been set as a previous object
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
            // Shared implementation for the four public endAnimation forms: "NO-SOUND" means no
            // sound, and hasEndPos says whether end coordinates are written.
            if (Conf.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;		
		}
		
		// Verify that animation's element id has been set an opened temporal animation related to it
		if (!rawdataVars.tempAnim_ids.contains(element_id.toLowerCase(LOC_ENG))) {
            // tempAnim_ids keeps every id started in this recording, so this check only requires
            // an earlier start; whether one is still open is decided by the loop below.
            if (Conf.D) Log.w(LOG_TAG, "Unstarted Animation");
			return PelvarioResponse.UnstartedAnimation;	
		}
		
		// Verify that animation's sound id has been set as a previous object
		if ((!(sound_id.equals("NO-SOUND")))&&(!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
            if (Conf.D) Log.w(LOG_TAG, "Sound related to animation does not exist");
            return PelvarioResponse.AnimationNoSoundRelated;
		}
		
		// Verify that animation's end position is within the device dimensions
		if (hasEndPos) {
			// When an end position is given it needs at least x and y.
			if (end_pos.size() <= 1) {
                if (Conf.D) Log.w(LOG_TAG, "Invalid Animation end position");
                return PelvarioResponse.InvalidAnimationPosition;
            } else if (!((end_pos.get(0) <= w_dev) && (end_pos.get(1) <= h_dev))) {
                if (Conf.D) Log.w(LOG_TAG, "Animation's end position exceeds device size");
                return PelvarioResponse.InvalidAnimationPosition;
            }
		}
		
		// Open animations of the element are completed here and removed from tempAnim; when none
		// is open the loop adds nothing and Valid is still returned.
		for (int i = 0; i < rawdataVars.tempAnim.size(); i++) {
			 
			if (rawdataVars.tempAnim.get(i).getElement_id().equals(element_id.toLowerCase(LOC_ENG))){
				JSONObject object_anim = new JSONObject();
				try {
					object_anim.put("element_id", rawdataVars.tempAnim.get(i).getElement_id());
					if (!sound_id.equals("NO-SOUND"))
						object_anim.put("sound_id", sound_id.toLowerCase(LOC_ENG));
					object_anim.put("st_x", rawdataVars.tempAnim.get(i).getSt_pos().get(0));
					object_anim.put("st_y", rawdataVars.tempAnim.get(i).getSt_pos().get(1));
					if (rawdataVars.tempAnim.get(i).getSt_pos().size() > 2)
						object_anim.put("st_z", rawdataVars.tempAnim.get(i).getSt_pos().get(2));
					else
						object_anim.put("st_z", 0);
					
					if (hasEndPos) {
						// Start and end must have the same number of coordinates; on a mismatch
						// the animation stays open and nothing is written.
						if (end_pos.size() != rawdataVars.tempAnim.get(i).getSt_pos().size()) {
                            if (Conf.D)
                                Log.w(LOG_TAG, "Dimensions do not match between Start and Finish positions.");
                            return PelvarioResponse.UnmatchedArrayDimensions;
                        }
                        object_anim.put("end_x", end_pos.get(0));
                        object_anim.put("end_y", end_pos.get(1));
                        if (end_pos.size() > 2)
                            object_anim.put("end_z", end_pos.get(2));
                        else
                            object_anim.put("end_z", 0);
                    }
					
					object_anim.put("order", rawdataVars.tempAnim.get(i).getOrder());
					object_anim.put("type", rawdataVars.tempAnim.get(i).getType());
					object_anim.put("happens_start", rawdataVars.tempAnim.get(i).getHappens_start());
					// happens_end is measured now, unlike addFixedAnimation, which derives it from
					// a duration.
					object_anim.put("happens_end", setTimestamp());
					rawdataVars.tempAnim.remove(i);

                    rawdata.setAnimation(object_anim);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "JSONError when ending animation.");
                    return PelvarioResponse.JSONError;
                }
            }
		}//for
		
		return PelvarioResponse.Valid;				
	}
	
    @Override
	public PelvarioResponse endAnimation(String element_id, String sound_id , List<Integer> end_pos) {

        // The public forms differ only in sound and end position: those without a sound pass
        // "NO-SOUND", and those without a position pass an empty list with hasEndPos false, so no
        // end coordinates are written.
        return endAnimation(element_id, sound_id, end_pos, true);
	
	}

    @Override
    public PelvarioResponse endAnimation(String element_id, List<Integer> end_pos) {

        return endAnimation(element_id, "NO-SOUND", end_pos);

    }

    public PelvarioResponse endAnimation(String element_id, String sound_id) {
        List<Integer> end_pos = new ArrayList<Integer>();
        return endAnimation(element_id, sound_id, end_pos, false);
    }

    @Override
    public PelvarioResponse endAnimation(String element_id) {
        List<Integer> end_pos = new ArrayList<Integer>();
        return endAnimation(element_id, "NO-SOUND", end_pos, false);
    }

	
	/**
	 * Ends every started element id without sound or end position, giving pending animations their
	 * end time at this moment; ids whose animations already ended match nothing.
	 */
	private void closeOpenAnimation(){
		for(int i=0; i< rawdataVars.tempAnim_ids.size(); i++)
            endAnimation(rawdataVars.tempAnim_ids.get(i));
	}

	// ###### Targets ######
    @Override
	public PelvarioResponse setTarget(Target target) {

        // Verify that target element id has been set as a previous object
        if (!rawdataVars.element_ids.contains(target.getElement_id())) {
            // Both the element and the goal must be ids added earlier, compared exactly as given.
            if (Conf.D)
                Log.w(LOG_TAG,"Target element '" + target.getElement_id() + "' has not been declared");
            return PelvarioResponse.TargetNoElementRelated;
        }

        // Verify that target goal id has been set as a previous object
        if (!rawdataVars.element_ids.contains(target.getGoal())) {
            if (Conf.D)
                Log.w(LOG_TAG, "Target goal '" + target.getGoal() +"' has not been declared");
            return PelvarioResponse.TargetNoElementRelated;
        }

        // Verify that target element is not self referenced in the rawdata
        if (target.getGoal().equalsIgnoreCase(target.getElement_id())) {
            // The self-reference check ignores case, unlike the lookups above.
            if (Conf.D)
                Log.w(LOG_TAG, "Target element '" + target.getElement_id() +"' is the same than the goal");
            return PelvarioResponse.SelfReferencedTarget;
        }

        try {
            JSONObject object_target = new JSONObject();
            object_target.put("element_id", target.getElement_id());
            object_target.put("goal", target.getGoal());
            rawdata.setTarget(object_target);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONError when setting a new target.");
            return PelvarioResponse.JSONError;
        }
        return PelvarioResponse.Valid;
	}

    @Override
	public PelvarioResponse setTargets(List<Target> targets) {
		// Targets are stored one at a time; the first invalid one stops the loop, and targets
		// before it stay in the rawdata.
		if (targets.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty Targets array");
            return PelvarioResponse.EmptyTarget;
		}
	
		for(int i=0; i<targets.size(); i++) {
            PelvarioResponse res = setTarget(targets.get(i));
			if (res!= PelvarioResponse.Valid) 
				return res;
		}
		
		return PelvarioResponse.Valid;
	}
	
	// ###### Evaluate ######
    @Override
	public PelvarioResponse setEvaluate(List<String> eval) {
		// Evaluate is all-or-nothing: the array is collected first and handed to the rawdata only
		// if every id is known, replacing any earlier evaluate list.
		if (eval.isEmpty()) {
            if (Conf.D) Log.w(LOG_TAG, "Empty Evaluate array");
            return PelvarioResponse.EmptyEvaluate;
		}
        JSONArray data_evaluate = new JSONArray();
		
		// Ids are lowercased both for the lookup and in the stored array.
		for(int i=0; i<eval.size(); i++) {
			
			// Verify that evaluate element id has been set as a previous object
			if (!rawdataVars.element_ids.contains(eval.get(i).toLowerCase(LOC_ENG))) {
                if (Conf.D)
                    Log.w(LOG_TAG, "Evaluate Element '" + eval.get(i).toLowerCase(LOC_ENG) +"' has not been declared");
                return PelvarioResponse.EvaluateNoElementRelated;
            }
			else
				data_evaluate.put(eval.get(i).toLowerCase(LOC_ENG));
		}
        rawdata.setEvaluate(data_evaluate);
		return PelvarioResponse.Valid;
	}

  // ##### TapOnObjects ######
    @Override
	public PelvarioResponse tapOnObjects(String element_id, String output) {
	
		// The overloads fill in "NO-SOUND" for no sound and an empty extra field list.
		return tapOnObjects(element_id, output, "NO-SOUND");
	}

    @Override
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id) {
	
		return tapOnObjects(element_id, output, sound_id,  new ArrayList<DynamicField>());
	}

    @Override
	public PelvarioResponse tapOnObjects(String element_id, String output, List<DynamicField> extra_fields) {
	
		return tapOnObjects(element_id,  output, "NO-SOUND",  extra_fields);
	}

    @Override
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id, List<DynamicField> extra_fields) {
		
		// Verify that tapOnObject element id has been set as a previous object
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
            if (Conf.D)
                Log.w(LOG_TAG, "TapOnObjects element '" + element_id.toLowerCase(LOC_ENG) +"' has not been declared");
            return PelvarioResponse.TapNoElementRelated;
        }
		
		// Verify that tapOnObject sound id has been set as a previous object
		if ((!(sound_id.equals("NO-SOUND")))&&(!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
            if (Conf.D)
                Log.w(LOG_TAG, "TapOnObjects sound '" + sound_id.toLowerCase(LOC_ENG) +"' has not been declared");
            return PelvarioResponse.TapNoSoundRelated;
        }
		
		// Verify that tapOnObject output is valid
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
            if (Conf.D)
                Log.w(LOG_TAG, "Invalid TapOnObjects output. Allowed values: 'success', 'error' and 'none'");
            return PelvarioResponse.InvalidOutput;
        }
	
		try {	
			// The order counter is incremented before the entry is written, so a JSON error still
			// uses up an order number.
			rawdataVars.order_TOO++;
			JSONObject tap = new JSONObject();
			tap.put("element_id", element_id.toLowerCase(LOC_ENG));
			tap.put("order", rawdataVars.order_TOO);
			if (!sound_id.equals("NO-SOUND"))
				tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			tap.put("happens", setTimestamp());
			// The output is validated in lowercase but stored as passed, while tapNoObjects stores
			// it lowercased.
			tap.put("output", output);
			JSONArray d_fields_array = new JSONArray();
			for (int i = 0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}
			tap.put("extra_fields", d_fields_array);

            rawdata.setTapOO(tap);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONError when adding single tap on object.");
            return PelvarioResponse.JSONError;
        }
        return PelvarioResponse.Valid;

	}

    // ##### TapNoObjects ######
    @Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output) {
	
		return tapNoObjects(position, output, "NO-SOUND");
	}

    @Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, List<DynamicField> extra_fields) {
	
		return tapNoObjects(position,  output, "NO-SOUND",  extra_fields);		
	}

    @Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id) {
	
		return tapNoObjects(position, output, sound_id,  new ArrayList<DynamicField>());
	}

    @Override
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields) {
	
		// Verify that tapNoObject position is valid
		if (!((position.get(0) >= 0) && (position.get(0) <= w_dev) && 
					(position.get(1) >= 0) && (position.get(1) <= h_dev))){
            // Both coordinates must lie from 0 to the device size inclusive. Example: on a
            // 1080-wide screen, x 1080 passes and x 1081 is rejected.
            if (Conf.D) Log.w(LOG_TAG, "TapNoObjects position exceeds device size");
            return PelvarioResponse.InvalidTapPosition;
        }

		// Verify that tapNoObject sound id has been set as a previous object
		if ((!(sound_id.equals("NO-SOUND")))&&(!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
            if (Conf.D)
                Log.w(LOG_TAG,"TapNoObjects sound '" + sound_id.toLowerCase(LOC_ENG) +"' has not been declared");
            return PelvarioResponse.TapNoSoundRelated;
        }
		
		// Verify that tapNoObject output is valid
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
            if (Conf.D)
                Log.w(LOG_TAG,"Invalid TapNoObjects output. Allowed values: 'success', 'error' and 'none'");
            return PelvarioResponse.InvalidOutput;
        }
		
		// Incremented only after validation, so rejected taps use up no order number.
		rawdataVars.order_TNO++;
		JSONObject tap = new JSONObject();
		try {
			tap.put("order", rawdataVars.order_TNO);
			if (!sound_id.equals("NO-SOUND"))
				tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			tap.put("x_pos", position.get(0));
			tap.put("y_pos", position.get(1));
			tap.put("happens", setTimestamp());
			tap.put("output", output.toLowerCase(LOC_ENG));
			JSONArray d_fields_array = new JSONArray();
			for (int i = 0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}
			tap.put("extra_fields", d_fields_array);

            rawdata.setTapNO(tap);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONError when adding a single tap no object.");
            return PelvarioResponse.JSONError;
        }
        return PelvarioResponse.Valid;
	}

    // ########## DRAGGING ##########
    // Dragging - Start
    @Override
	public PelvarioResponse startDragging(String element_id, List<Integer> position) {			
		
		// Verify that dragging position is valid 	
		if (!((position.get(0) >= 0) && (position.get(0) <= w_dev) && 
					(position.get(1) >= 0) && (position.get(1) <= h_dev))){
            // Starting again before finishing simply replaces the stored drag.
            if (Conf.D) Log.w(LOG_TAG, "Dragging start position exceeds device size");
            return PelvarioResponse.InvalidDraggingPosition;
        }
		//Verificar que el element_id (sin tener en cuenta las Mayusculas) esté dentro del array
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))){ 
            if (Conf.D) Log.w(LOG_TAG, "Dragging element has not been declared");
            return PelvarioResponse.DraggingNoElementRelated;
        }
        // The position list is kept by reference, so changing it before finishDragging changes the
        // recorded start.
        rawdataVars.element_id = element_id.toLowerCase(LOC_ENG); //Guardar el elemento por el resto de métodos
        rawdataVars.pos_dragging = position;  //Guardar las posiciones del pixel inicial
		
		//Guardar el timestamp del momento en que se empezó el dragging
        rawdataVars.startDragging = setTimestamp();			
		
		return PelvarioResponse.Valid;				
	}
	
    // Dragging - Finish
    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output) {
	
		return finishDragging(position, output, "NO-SOUND");
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, List<DynamicField> extra_fields) {
	
		return finishDragging(position, output, "NO-SOUND",  extra_fields);
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id) {
	
		// The overloads fill in "NO-SOUND", max_x and max_y of 0, and an empty extra field list
		// before reaching the full form.
		return finishDragging(position, output, sound_id, 0, 0);
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields) {
	
		return finishDragging(position, output, sound_id, 0, 0, extra_fields);
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y) {
	
		return finishDragging(position, output, "NO-SOUND", max_x, max_y);
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y, List<DynamicField> extra_fields) {
	
		return finishDragging(position, output, "NO-SOUND", max_x, max_y, extra_fields);
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y) {
	
		return finishDragging(position, output, sound_id, max_x, max_y,  new ArrayList<DynamicField>());
	}

    @Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y, List<DynamicField> extra_fields) {
		
		// Verify that dragging position is valid 
		if (!((position.get(0) >= 0) && (position.get(0) <= w_dev) && 
					(position.get(1) >= 0) && (position.get(1) <= h_dev))){
            if (Conf.D) Log.w(LOG_TAG, "Dragging end position exceeds device size");
            return PelvarioResponse.InvalidDraggingPosition;
        }
        // Max values of 0 mean none was given; negative ones are rejected.
        if (max_x < 0 || max_y < 0) {
            if (Conf.D) Log.w(LOG_TAG, "Dragging max position should not have negative values");
            return PelvarioResponse.InvalidMaxPosition; //If max_x and max_y have not been set, both are 0.
        }
        if (!((max_x <= w_dev) && (max_y <= h_dev))){
            if (Conf.D) Log.w(LOG_TAG, "Dragging max position is exceeding the device size");
            return PelvarioResponse.InvalidMaxPosition;
        }
		//Verificar que se haya iniciado el dragging (-1 tras reiniciar el rawdata, 0 tras un dragging terminado)
		if (rawdataVars.startDragging <= 0){
            // resetDraggingValues sets startDragging to 0, so a second finish without a new start
            // is rejected; a drag started before startPlaying recorded timestamp 0 and is also
            // treated as not started.
            if (Conf.D) Log.w(LOG_TAG, "Dragging not started");
            return PelvarioResponse.UnstartedDragging;	
		}
		//Verificar que el sound_id (sin tener en cuenta las Mayusculas) esté dentro del array
		if ((!(sound_id.equals("NO-SOUND")))&&(!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
            if (Conf.D) Log.w(LOG_TAG, "Dragging sound has not been declared");
            return PelvarioResponse.DraggingNoSoundRelated;
        }
		// Verify that dragging output is valid
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
            if (Conf.D)  Log.w(LOG_TAG, "Invalid Dragging output. Allowed values: 'success', 'error' and 'none'");
            return PelvarioResponse.InvalidOutput;
        }
		
		//REALIZAR FINISH
        if(Conf.D) Log.w(LOG_TAG, "Finish dragging passed conditions");
		// The end time is taken after validation and before the order number is counted.
		long finishDragging = setTimestamp();

		JSONObject json = new JSONObject();
        // The order is counted before the JSON is built, so a failure below still uses up an order
        // number.
        rawdataVars.order_dragging++;

        if(Conf.D) Log.w(LOG_TAG, "Finish dragging: order "+rawdataVars.order_dragging);
		try {					
			json.put("element_id", rawdataVars.element_id); //ES EL ELEMENT GUARDADO DEL START
			if (!sound_id.equals("NO-SOUND"))
				json.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			// The start comes from startDragging; a 2D start is written with st_z 0.
			json.put("st_x", rawdataVars.pos_dragging.get(0));  //POSICIO DE LA DIMENSIO ESPECIFICA x,y,z S0, S1,
			json.put("st_y", rawdataVars.pos_dragging.get(1));
			if (rawdataVars.pos_dragging.size() > 2)
				json.put("st_z", rawdataVars.pos_dragging.get(2));
			else
				json.put("st_z", 0);
			json.put("end_x", position.get(0));  //FINAL
			json.put("end_y", position.get(1));
			// A start and end of different lengths ends through the IllegalArgumentException catch
			// with UnmatchedArrayDimensions; the drag is not reset, so it can be finished again
			// with a matching position.
			if (position.size() != rawdataVars.pos_dragging.size()) {
				throw new IllegalArgumentException("Mismatch between Start and Finish dimensions. Please, change dimmensions adding null cordinates if necesary");
			} else if (position.size() > 2)
                json.put("end_z", position.get(2));
            else
                json.put("end_z", 0);
			json.put("order", rawdataVars.order_dragging);
			// Max values are written only when both are non-zero. Example: max_x 120 with max_y 0
			// writes neither.
			if ((max_x != 0) && (max_y != 0)) {
                json.put("max_x", max_x);
                json.put("max_y", max_y);
            }
			json.put("happens_start", rawdataVars.startDragging);
			json.put("happens_end", finishDragging);
			json.put("output", output);	
			if(Conf.D) Log.w(LOG_TAG, "Finish dragging output "+output);
			JSONArray d_fields_array = new JSONArray();
			for (int i = 0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}
			json.put("extra_fields", d_fields_array);

            rawdata.setDraggings(json);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONError when finishing dragging.");
            return PelvarioResponse.JSONError;
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, e.getMessage());
            return PelvarioResponse.UnmatchedArrayDimensions;
        } catch (Exception e){
            // Any other exception is only logged; execution continues to the reset below, and
            // Valid is returned.
            Log.e(LOG_TAG,"Exception "+e.getClass().getName()+" when finishing dragging: "+e.getMessage());
        }


        // Reached after a successful write or an unexpected exception, and ends the drag.
        resetDraggingValues(); //Resetear the values
				
		return PelvarioResponse.Valid;
	}
	
	private void resetDraggingValues() {		
        rawdataVars.element_id = null;
        rawdataVars.pos_dragging = null;
        rawdataVars.startDragging = 0;
	}

    @Override
    public void restartRawdata(){
        if (Conf.D) Log.i(LOG_TAG, "- Restart Rawdata -");
        // Pending animations are completed first, then the rawdata content and bookkeeping are
        // cleared; the start time returns to unstarted, so startPlaying must be called again for
        // non-zero timestamps.
        closeOpenAnimation();
        rawdata.resetData();
        resetStartPlaying();
    }

    void onSuccesSendVideoRawData(int statusCode, JSONObject content){
        staticResponseHandler.onSuccessVideoRawData();
    }

    void onFailureSendVideoRawData(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                // A 400 reply puts the server's JSON content into the message; an error without an
                // HTTP status gives a message naming the error's class.
                case 400 : {message = "Error SendVideoRawData: " +content; break;}
                case 401 : {message = "Error SendVideoRawData: You are not authorized. Api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error SendVideoRawData: Most likely wrote a wrong URL. Please, check the URL and try again."; break;}
                case 404 : {message = "Error SendVideoRawData: Wrong URL."; break;}
                case 500 : {message = "Internal Error SendVideoRawData: Please, try again later."; break;}
                default : {message = "Error SendVideoRawData: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error SendVideoRawData: "+error.getClass().getName()+" when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureVideoRawData(message);
	}

    @Override
    public void sendVideoRawdata(int view_time, int pause, int rewind, int forward, int replay) {
        // Video data does not use the gameplay or the rawdata: it needs the device size, a content
        // UUID, a player and counts of zero or more. The first failing check is reported and
        // nothing is queued.
        if((w_dev == 0) || (h_dev == 0)) {
            staticResponseHandler.onFailureVideoRawData("Error: The device dimmensions must be setted before calling the sendVideoRawdata.");
            return;
        }

        if(content_uuid == null) {
            staticResponseHandler.onFailureVideoRawData("Error: The content uuid is not valid.");
            return;
        }

        if(fplayer.getPlayer_uuid() == null) {
            staticResponseHandler.onFailureVideoRawData("Error: The player is not selected yet.");
            return;
        }

        if(view_time < 0) {
            staticResponseHandler.onFailureVideoRawData("Error: The view_time cannot be negative");
            return;
        }

        if(pause < 0) {
            staticResponseHandler.onFailureVideoRawData("Error: The pause cannot be negative");
            return;
        }

        if(rewind < 0) {
            staticResponseHandler.onFailureVideoRawData("Error: The rewind cannot be negative");
            return;
        }

        if(forward < 0) {
            staticResponseHandler.onFailureVideoRawData("Error: The forward cannot be negative");
            return;
        }

        if(replay < 0) {
            staticResponseHandler.onFailureVideoRawData("Error: The replay cannot be negative");
            return;
        }

        // The body wraps the counters and the device size under data, with the player and content
        // UUIDs at top level.
        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject device = new JSONObject();
        try {
            device.put("w", w_dev);
            device.put("h", h_dev);

            jsonData.put("legacy", legacy);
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
            if(Conf.D) Log.d(LOG_TAG, "-- Video Rawdata --");
            if(Conf.D) Log.d(LOG_TAG, json.toString());

            // Only queued here; the outcome arrives through onSuccesSendVideoRawData or
            // onFailureSendVideoRawData.
            sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendVideoRawdata);
        } catch(JSONException e) {
            String message = "JSONError when preparing RawData.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureVideoRawData(message);
        }
    }


    void onSuccessSendEbookRawData(int statusCode, JSONObject content){
        staticResponseHandler.onSuccessEbookRawData();
    }

    void onFailureSendEbookRawData(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                case 400 : {message = "Error SendEbookRawData: " +content; break;}
                case 401 : {message = "Error SendEbookRawData: You are not authorized. Api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error SendEbookRawData: Most likely wrote a wrong URL. Please, check the URL and try again."; break;}
                case 404 : {message = "Error SendEbookRawData: Wrong URL."; break;}
                case 500 : {message = "Internal Error SendEbookRawData: Please, try again later."; break;}
                default : {message = "Error SendEbookRawData: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error SendEbookRawData: "+error.getClass().getName()+" when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureEbookRawData(message+"--"+this.toString());
	}
	
    @Override
	public void sendEbookRawData(int numPage, boolean text, boolean readToMe) {

        // Ebook data needs an open gameplay, a content app, a content UUID and a page number of 1
        // or more.
        if (gameplay_uuid == null){
            staticResponseHandler.onFailureEbookRawData("Error: gameplay_uuid can not be null");
            return;
        }
        if (contentapp_uuid == null){
            staticResponseHandler.onFailureEbookRawData("Error: contentapp_uuid can not be null");
            return;
        }
        if (content_uuid == null){
            staticResponseHandler.onFailureEbookRawData("Error: content_uuid can not be null");
            return;
        }

        if (numPage <= 0){
            staticResponseHandler.onFailureEbookRawData("Error: Num page cannot be negative or 0.");
            return;
        }

        JSONObject json = new JSONObject();
        try {
	        //Setear el timestamp en el rawdata variable
            rawdata.elapsed_time = setTimestamp();   //rawdata es el objeto
            // The elapsed time is stamped first, and open animations are closed so that their end
            // records go into this upload.
            closeOpenAnimation();

            // The page values are set on the rawdata right before packEbook, which builds the
            // payload then read through getData.
            rawdata.setEbookNumPage(numPage);
            rawdata.setEbookText(text);
            rawdata.setEbookReadMySelf(readToMe);

            String message = rawdata.packEbook();   //Llamada al objeto rawdata para empaquetar el ebook
            if(message != null)
                if(Conf.D) Log.d(LOG_TAG, message);

            JSONObject jsonData = rawdata.getData();
            json.put("player_uuid", fplayer.player_uuid);
            json.put("content_uuid", content_uuid);
            json.put("contentapp_uuid", contentapp_uuid);
            json.put("gameplay_uuid", gameplay_uuid);
            json.put("content_subtype", "ebook");
            json.put("data", jsonData);

            String data = json.toString();
            if(Conf.D) Log.d(LOG_TAG, "-- Ebook Rawdata --");
            if(Conf.D) Log.d(LOG_TAG, json.toString());

            sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendEbookRawdata);

            // After queuing, the recording is cleared and the clock unset, so each page upload
            // starts a new recording and needs another startPlaying for timestamps; on a JSON
            // error these resets are skipped and the data stays.
            rawdata.resetData();
            resetStartPlaying();
        } catch(JSONException e) {
            String message = "JSONError when preparing RawData.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureEbookRawData(message);
        }
	}
	
	void onSuccessSendGameRawData(int statusCode, JSONObject content) {
        staticResponseHandler.onSuccessGameRawData();
	}
	
	void onFailureSendGameRawData(Throwable error, JSONObject content){
        String message = "";
        try {
            HttpResponseException httpError = (HttpResponseException)error;
            switch (httpError.getStatusCode()){
                // If content is null here, toString throws, and the catch builds the message from
                // the error's class instead.
                case 400 : {message = "Error SendGameRawData: " +content.toString(); break;}
                case 401 : {message = "Error SendGameRawData: You are not authorized. Api username or api_key may be incorrect."; break;}
                case 403 : {message = "Error SendGameRawData: Most likely wrote a wrong URL. Please, check the URL and try again."; break;}
                case 404 : {message = "Error SendGameRawData: Wrong URL."; break;}
                case 500 : {message = "Internal Error SendGameRawData: Please, try again later."; break;}
                default : {message = "Error SendGameRawData: Could not excecute the request. Please, try again later."; break;}
            }
        } catch(Exception e) {
            message = "Error SendGameRawData: "+error.getClass().getName()+" when connecting the server. Please, try again later.";
        }
        Log.e(LOG_TAG, message);
        staticResponseHandler.onFailureGameRawdata(message);
	}

    @Override
    public void sendGameRawData() {
        // Game data needs an open gameplay, a subcontent UUID as set by createGameplay with a
        // subcontent, and a content app.
        if (gameplay_uuid == null){
            staticResponseHandler.onFailureGameRawdata("Error: gameplay_uuid can not be null");
            return;
        }
        if (subcontent_uuid == null){
            staticResponseHandler.onFailureGameRawdata("Error: subcontent_uuid can not be null");
            return;
        }
        if (contentapp_uuid == null){
            staticResponseHandler.onFailureGameRawdata("Error: contentapp_uuid can not be null");
            return;
        }

        JSONObject json = new JSONObject();
        try {
	        //Setear el timestamp en el rawdata variable
            rawdata.elapsed_time = setTimestamp();   //rawdata es el objeto
            // As in the ebook path, the elapsed time is stamped and open animations are closed
            // before packGame builds the payload.
            closeOpenAnimation();

            String message = rawdata.packGame();   //Llamada al objeto rawdata para empaquetar el juego
            if(message != null)
                if(Conf.D) Log.d(LOG_TAG, message);

            JSONObject jsonData = rawdata.getData();
            json.put("player_uuid", fplayer.player_uuid);
            json.put("contentapp_uuid", contentapp_uuid);
            json.put("subcontent_uuid", subcontent_uuid);
            json.put("gameplay_uuid", gameplay_uuid);
            json.put("content_subtype", "game");
            json.put("data", jsonData);

            String data = json.toString();
            if(Conf.D) Log.d(LOG_TAG, "-- Game Rawdata --");
            if(Conf.D) Log.d(LOG_TAG, json.toString());

            sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendGameRawdata);

            // Cleared only after the request is queued, so a JSON failure above leaves the
            // recorded data in place for another attempt.
            rawdata.resetData();
            resetStartPlaying();
        } catch (JSONException e) {
            String message = "JSONError when preparing RawData.";
            Log.e(LOG_TAG, message);
            staticResponseHandler.onFailureGameRawdata(message);
        }
    }

}
