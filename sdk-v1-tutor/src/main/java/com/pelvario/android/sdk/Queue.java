/*
 * Keeps outgoing API requests in the SQLite table Pelvario and sends them one by one, lowest Id
 * first, through the SDK singleton, then routes each reply to the matching SDK success or failure
 * callback. A Handler calls AquireQueueAccess every 15 seconds, which takes the semaphore, checks
 * connectivity and hands off to CheckQueue. CheckQueue reads the head row and sends it as GET or
 * POST. The response handler deletes the row on success or once the retry limit is reached. The
 * dispatch methods then release the semaphore and, while continueQueue is true, try the next row
 * at once, so a backlog drains without waiting for the timer.
 */
package com.pelvario.android.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.constants.PelvarioQueueMethods;
import com.pelvario.android.sdk.database.DatabaseSqlPelvario;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Persists requests in the "Pelvario" SQLite table and sends them one at a time, oldest first.
 * The single-permit semaphore is held from the moment a row is picked until its final success or
 * failure callback, so only one request is ever in flight.
 */
public class Queue {
	private final String LOG_TAG = "PelvarioQueue";
	/**
	 * With the check tries < 3, a row is sent at most four times: failures move tries 0→1→2→3, and
	 * the fourth failure finds 3 < 3 false and gives up.
	 */
	private final int MAX_NUMBER_OF_RETRIES = 3;
	private final int MAX_NUMBER_OF_UNANSWERED_CALLS = 10;
	private final Semaphore semaphore;
	private Pelvario_SDK sdk;
	/**
	 * Shared by every Queue instance. This counts retries of the current head row and is reset to
	 * 0 once the row is sent or given up on.
	 */
	static int tries = 0;
	/**
	 * Id and Method of the row in flight, static and so shared across instances. The response
	 * handlers read them when they fire rather than capturing them at send time, which holds
	 * because the semaphore keeps a single row in flight.
	 */
	static int id = 0;
	static String method ="";

	//Every 15 seconds, check the queue for stored requests.
	private final int queueCheckPeriod = 15000; 
	/**
	 * Cleared by onSuspend; it only blocks the immediate follow-up after a reply, while the timer
	 * is stopped separately through removeCallbacks.
	 */
	private Boolean continueQueue = true;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the Queue, so the
	 * periodic check runs on that thread.
	 */
	private Handler queueHandler = new Handler();
	private Runnable queueRunnable = new Runnable(){
		public void run() {
			AquireQueueAccess();
			// Reposting itself makes the check repeat until removeCallbacks cancels the pending
			// post.
			queueHandler.postDelayed(this, queueCheckPeriod);
		}
	};

	/**
	 * Used for the database helper, the connectivity service and the SDK lookup.
	 */
	Context constContext;

	/**
	 * tryAcquire does not block, so a timer tick that arrives while a request is in flight just
	 * logs and returns. Once the permit is taken, each path must release it: here when offline, in
	 * CheckQueue when the table is empty, and otherwise in selectCorrectOnSuccess or
	 * selectCorrectOnFailure.
	 */
	public void AquireQueueAccess(){
		if (!semaphore.tryAcquire()){
			if (Conf.D) Log.i(LOG_TAG, "Thread entered the AquireQueueAccess() method, but the semaphore is busy.");
		}else{
			if (sdk==null){
				sdk = Pelvario_SDK.getPelvario_SDK(constContext);
			}
			//Check Network Connectivity
			if (isNetworkAvailable()){
				CheckQueue();
			}else{
				semaphore.release();
				if (Conf.D) Log.i(LOG_TAG, "Network not available.");
			}
		}	
	}

	/**
	 * Expects the permit to be held by the caller. A retry calls this again without releasing it,
	 * and because the failed row was not deleted, read returns that same row and it is resent.
	 */
	public void CheckQueue(){
		QueuedObject activeObject = read();
		if (Conf.D) Log.i(LOG_TAG, "DB Checked. "+countDBitems()+" items in the Queue.");
		if (activeObject != null){
			if (Conf.D) Log.d(LOG_TAG, "Next call. Method: "+ activeObject.getMethod()+". Type: "+ activeObject.getType()+ ". Data Length: "+activeObject.getRequest().length());
			id = activeObject.getId();
			method = activeObject.getMethod();
			// Type is compared ignoring case; any value other than GET, including null-free odd
			// values, takes the POST path.
			if (activeObject.getType().equalsIgnoreCase("GET")){
				if (Conf.D) Log.d(LOG_TAG, "Entered a GET call from the Queue. Method: "+ method);
				JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {			
					@Override
					public void onSuccess(int _statusCode, JSONObject response) {
						if (Conf.D) Log.d(LOG_TAG, "Successful GET response from the handler. Method: "+ method+". Id: "+id);
						// The row is removed before dispatch, so the follow-up AquireQueueAccess
						// reads the next row.
						delete(id);
						tries = 0;
						selectCorrectOnSuccess(method, _statusCode, response);
					}		

					@Override
					public void onFailure(Throwable e, JSONObject _JSONResponse){
						// Example: on the first failure tries is 0, it becomes 1 and the same row
						// is resent through CheckQueue.
						if(tries<MAX_NUMBER_OF_RETRIES){
							if (Conf.D) Log.d(LOG_TAG, "Retrying failed GET response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							tries++;
							CheckQueue();
						}else{
							if (Conf.D) Log.d(LOG_TAG, "Definitely failed GET response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							delete(id);
							if (Conf.D) Log.e(LOG_TAG, "Failed to send a GET "+ method+" request from the queue.");
							tries = 0;
							selectCorrectOnFailure(method, e,_JSONResponse);
						}
					}
					// This body-less failure form follows the same retry rule and reports a null
					// JSON response through the two-argument selectCorrectOnFailure.
					@Override
					public void onFailure(Throwable e){
						if(tries<MAX_NUMBER_OF_RETRIES){
							if (Conf.D) Log.d(LOG_TAG, "Retrying failed GET response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							tries++;
							CheckQueue();
						}else{
							if (Conf.D) Log.d(LOG_TAG, "Definitely failed GET response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							delete(id);
							if (Conf.D) Log.e(LOG_TAG, "Failed to send a GET "+ method+" request from the queue.");
							tries = 0;
							selectCorrectOnFailure(method, e);
						}
					}
				};
				sdk.sendApiGetMessage(activeObject, jsonHandler);
			}else{
				if (Conf.D) Log.d(LOG_TAG, "Entered a POST call from the Queue. Method: "+ method);
				JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {			
					@Override
					public void onSuccess(int _statusCode, JSONObject response) {
						if (Conf.D) Log.d(LOG_TAG, "Successful POST response from the handler. Method: "+ method+". Id: "+id);
						delete(id);
						tries = 0;
						selectCorrectOnSuccess(method, _statusCode, response);	
					}		

					@Override
					public void onFailure(Throwable e, JSONObject _JSONResponse){
						if(tries<MAX_NUMBER_OF_RETRIES){
							if (Conf.D) Log.d(LOG_TAG, "Retrying failed POST response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							tries++;
							CheckQueue();
						}else{
							if (Conf.D) Log.d(LOG_TAG, "Definitely failed POST response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							delete(id);
							if (Conf.D) Log.e(LOG_TAG, "Failed to send a POST "+ method+" request from the queue.");
							tries = 0;
							selectCorrectOnFailure(method, e,_JSONResponse);
						}
					}
					@Override
					public void onFailure(Throwable e){
						if(tries<MAX_NUMBER_OF_RETRIES){
							if (Conf.D) Log.d(LOG_TAG, "Retrying failed POST response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							tries++;
							CheckQueue();
						}else{
							if (Conf.D) Log.d(LOG_TAG, "Definitely failed POST response from the handler. Method: "+ method+". Id: "+id+". Tries: "+tries);
							delete(id);
							if (Conf.D) Log.e(LOG_TAG, "Failed to send a POST "+ method+" request from the queue.");
							tries = 0;
							selectCorrectOnFailure(method, e);
						}
					}
				};
				// If the lazy lookup has not set sdk, the no-argument getter is used before
				// posting.
				if (sdk == null){
					Log.w(LOG_TAG, "Null pelvario object. Queue warning!");
					sdk = Pelvario_SDK.getPelvario_SDK();
				}
				sdk.sendApiPostMessage(activeObject, jsonHandler);
			}
		}else{
			// An empty table ends the round here, freeing the permit for the next timer tick.
			semaphore.release();
		}
	}
	
	public Queue(Context context){
		constContext = context;
		// The first check runs after 15000 ms, by which time the semaphore below has been
		// assigned.
		queueHandler.postDelayed(queueRunnable, queueCheckPeriod);
		semaphore = new Semaphore(1); 
	}

	/**
	 * Stops the timer and the follow-up chain. A request already in flight still completes, its
	 * callback still fires and its row is still deleted.
	 */
	void onSuspend() {
		if (Conf.D)Log.i(LOG_TAG, "--- Paused Queue ---");
		continueQueue = false;
		queueHandler.removeCallbacks(queueRunnable);
	}
	
	void onResume(){
		if (Conf.D)Log.i(LOG_TAG, "--- Resumed Queue ---");
		continueQueue = true;
		// Removing the pending runnable before posting keeps at most one runnable queued, so
		// repeated resumes do not stack extra checks.
		queueHandler.removeCallbacks(queueRunnable);
		queueHandler.postDelayed(queueRunnable, queueCheckPeriod);
	}


	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
		= (ConnectivityManager) constContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no default network exists, which counts as offline.
		return activeNetworkInfo!=null && activeNetworkInfo.isConnected();
	}

	//======================================================================
	//=============================DATABASE================================================
	//=========================================================================
	public void save(String url, String type, String request, PelvarioQueueMethods activeMethod) {
		String requestMethod = activeMethod.toString();
		if (request.contains("'")){
			Log.e(LOG_TAG, "Sqlite request contains invalid character ' in position "+request.indexOf("'"));
		}
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		if (db != null) {
			String sql = "INSERT INTO " + "Pelvario"
					+ " (Url, Type, Request, Method)" 
					+ " VALUES (?, ?, ?, ?)";
			db.execSQL(sql, new Object[]{url, type, request, requestMethod});  
			// Each database method opens its own connection and closes both the database and the
			// helper before returning.
			db.close();
			if (Conf.D) Log.d(LOG_TAG, "Saved in sqlite method: "+ requestMethod+". Type: "+ type+ ". Data Length: "+request.length());
		}else{
			if (Conf.D) Log.d(LOG_TAG, "Could not save method: " +requestMethod+". Type: "+ type+ ". Data Length: "+request.length());
		}
		
		dbh.close();
	}

	public QueuedObject read() {
		QueuedObject result = null;
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getReadableDatabase();
		if (db != null) {
			// The lowest Id is the head of the queue; a row leaves the table only through delete
			// or truncateDataBase.
			String query = "SELECT * FROM Pelvario ORDER BY Id LIMIT 1";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = new QueuedObject();
				// Column indexes 0 to 4 assume the table's column order is Id, Url, Type, Request,
				// Method, matching the INSERT column list in save.
				result.setId(cursor.getInt(0));
				result.setUrl(cursor.getString(1));
				result.setType(cursor.getString(2));
				result.setRequest(cursor.getString(3));
				result.setMethod(cursor.getString(4));
				if (Conf.D) Log.d(LOG_TAG, "Read from sqlite method: "+ result.getMethod()+". Type: "+ result.getType()+ ". Data Length: "+result.getRequest().length());

			}
			if (cursor != null) cursor.close();
			db.close();
		}
		dbh.close();
		// Null when the table is empty or no database was opened; CheckQueue treats null as
		// nothing to send.
		return result;
	}
	
	/**
	 * Always returns a QueuedObject, never null; if no database is opened, its fields stay unset.
	 */
	public QueuedObject readById(int id) {
		QueuedObject res = new QueuedObject();
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getReadableDatabase();
		if (db != null) {
			String query = "SELECT * FROM Pelvario WHERE Id = "+id+" LIMIT 1";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null){
				cursor.moveToFirst();
				res.setId(cursor.getInt(0));
				res.setUrl(cursor.getString(1));
				res.setType(cursor.getString(2));
				res.setRequest(cursor.getString(3));
				res.setMethod(cursor.getString(4));
				cursor.close();  
			}
			if (Conf.D) Log.d(LOG_TAG, "Read with ID from sqlite method: "+ res.getMethod()+". Type: "+ res.getType()+ ". Data Length: "+res.getRequest().length());
			db.close();
		}
		dbh.close();
		return res;
	}

	public void delete(int id) {
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		if (db != null) {
			// id is an int, so concatenating it into the SQL needs no quoting.
			db.execSQL("DELETE FROM Pelvario WHERE Id = "+id);
			db.close();
		}
		dbh.close();
	}
	

	public void truncateDataBase() {
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		if (db != null) {
			db.execSQL("DELETE FROM Pelvario");  
			// VACUUM after clearing every row rebuilds the database file to give back the freed
			// space.
			db.execSQL("VACUUM");
			db.close();
		}
		dbh.close();
	}
	/**
	 * Feeds only the debug log line in CheckQueue.
	 */
	private int countDBitems(){
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getReadableDatabase();
		int res = 0;
		if (db != null) {
			String query = "SELECT COUNT(*) FROM Pelvario";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null){
				cursor.moveToFirst();
				res = cursor.getInt(0);
				cursor.close();
			} 
			db.close();
		}
		dbh.close();
		return res;
	}

	/**
	 * The permit is released first so that the AquireQueueAccess at the end can take it again.
	 * valueOf throws IllegalArgumentException if the stored name matches no constant. A constant
	 * missing from this chain gets no SDK callback, but the queue still continues.
	 */
	private void selectCorrectOnSuccess(String method,int _statusCode, JSONObject response){
		semaphore.release();
		PelvarioQueueMethods activeMethod = PelvarioQueueMethods.valueOf(method);
		if (Conf.D) Log.d(LOG_TAG, "Calling success method for "+ activeMethod);
		if (activeMethod.equals(PelvarioQueueMethods.ContentAppByUUID)){
			sdk.onSuccesGetContentAppByUUID(_statusCode, response);
		}else if(activeMethod.equals(PelvarioQueueMethods.PlayerByUUID)){
			sdk.onSuccessGetPlayerByUUID(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.TutorByID)){
			// The TutorByID callback always receives the fixed string "callBY" as its third
			// argument.
			sdk.onSuccessGetTutorById(_statusCode, response,"callBY");
		}else if (activeMethod.equals(PelvarioQueueMethods.Logout)){
			sdk.onSuccessLogout(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.RefreshPlayers)){
			sdk.onSuccessRefreshPlayerList(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.CreateGameplay)){
			sdk.onSuccessCreateFinalGameplay(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.Login)){
			sdk.onSuccessLogin(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.NewAnonymousPlayer)){
			sdk.onSuccessNewAnonymousPlayer(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.NewPlayer)){
			sdk.onSuccessNewPlayer(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.CloseGameplay)){
			sdk.onSuccessCloseGameplay(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendEbookRawdata)){
			sdk.onSuccessSendEbookRawData(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendGameRawdata)){
			sdk.onSuccessSendGameRawData(_statusCode, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendVideoRawdata)){
			sdk.onSuccesSendVideoRawData(_statusCode, response);
		}
		// Only while the queue is not suspended does a reply trigger the next send at once;
		// otherwise the next send waits for the timer after onResume.
		if (continueQueue){
			AquireQueueAccess();
		}
	}

	private void selectCorrectOnFailure(String method, Throwable e, JSONObject response){
		semaphore.release();
		PelvarioQueueMethods activeMethod = PelvarioQueueMethods.valueOf(method);
		if (Conf.D) Log.d(LOG_TAG, "Calling failure method for "+ activeMethod);
		if (activeMethod.equals(PelvarioQueueMethods.ContentAppByUUID)){
			sdk.onFailureGetContentAppByUUID(e, response);
		}else if(activeMethod.equals(PelvarioQueueMethods.PlayerByUUID)){
			sdk.onFailureGetPlayerByUUID(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.TutorByID)){
			sdk.onFailureGetTutorById(e, response,"callBY");
		}else if (activeMethod.equals(PelvarioQueueMethods.Logout)){
			sdk.onFailureLogout(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.RefreshPlayers)){
			sdk.onFailureRefreshPlayerList(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.CreateGameplay)){
			sdk.onFailureCreateFinalGameplay(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.Login)){
			sdk.onFailureLogin(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.NewAnonymousPlayer)){
			sdk.onFailureNewAnonymousPlayer(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.NewPlayer)){
			sdk.onFailureNewPlayer(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.CloseGameplay)){
			sdk.onFailureCloseGameplay(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendEbookRawdata)){
			sdk.onFailureSendEbookRawData(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendGameRawdata)){
			sdk.onFailureSendGameRawData(e, response);
		}else if (activeMethod.equals(PelvarioQueueMethods.SendVideoRawdata)){
			sdk.onFailureSendVideoRawData(e, response);
		}
		if (continueQueue){
			AquireQueueAccess();
		}
	}
	


	/**
	 * Used by the body-less onFailure handlers, so the SDK failure callbacks get a null response.
	 */
	private void selectCorrectOnFailure(String method, Throwable e){
		selectCorrectOnFailure(method,e,null);
	}

}
