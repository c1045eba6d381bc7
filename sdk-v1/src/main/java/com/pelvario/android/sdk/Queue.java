/*
 * Keeps API requests in SQLite until they are answered and hands each one to the SDK's
 * sendApiGetMessage or sendApiPostMessage according to its stored type. A main-loop timer and the
 * end of each request both call AquireQueueAccess, which takes the oldest row. A row is deleted
 * only when its final outcome is known, and its stored method name then selects the matching SDK
 * success or failure method. The fields id, method and tries describe the request in flight and
 * are shared by CheckQueue, its response handler and retryOrFail.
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
 * Persists requests in the "Pelvario" SQLite table and sends them one at a time, oldest first,
 * through the SDK it was built for. The single-permit semaphore is held from the moment a row is
 * picked until its final success or failure callback, so only one request is ever in flight. A
 * failed request is sent again up to MAX_NUMBER_OF_RETRIES times before its failure callback runs.
 */
public class Queue {
	private final String LOG_TAG = "PelvarioQueue";
	/**
	 * Three retries mean at most four sends of one row: with a wrong api key the server gets four
	 * requests before the failure is reported.
	 */
	private final int MAX_NUMBER_OF_RETRIES = 3;
	private final Semaphore semaphore = new Semaphore(1);
	private final Pelvario_SDK sdk;
	private final Context constContext;

	// Retries of the current head row, its id and method: one request is in flight at a time.
	private int tries = 0;
	private int id = 0;
	private String method = "";

	//Every 15 seconds, check the queue for stored requests.
	private final int queueCheckPeriod = 15000;
	private Boolean continueQueue = true;

	/**
	 * Built without a Looper argument, the Handler binds to the looper of the constructing thread,
	 * so the queue has to be created on a thread with a looper, such as the main one.
	 */
	private Handler queueHandler = new Handler();
	private Runnable queueRunnable = new Runnable() {
		// Posts itself again after each run, so polling goes on every 15 seconds until onSuspend
		// removes it.
		public void run() {
			AquireQueueAccess();
			queueHandler.postDelayed(this, queueCheckPeriod);
		}
	};

	/**
	 * The first poll runs 15000 ms after construction; every call that queues a request also
	 * triggers a send at once.
	 */
	public Queue(Context context, Pelvario_SDK sdk) {
		this.constContext = context;
		this.sdk = sdk;
		queueHandler.postDelayed(queueRunnable, queueCheckPeriod);
	}

	public void AquireQueueAccess() {
		// tryAcquire does not block: while a request is in flight, its chain drains the queue.
		if (!semaphore.tryAcquire()) {
			if (Conf.D) Log.i(LOG_TAG, "Thread entered the AquireQueueAccess() method, but the semaphore is busy.");
		} else if (isNetworkAvailable()) {
			CheckQueue();
		} else {
			// Offline, the permit is given back at once, so the next poll or newly queued request
			// can try again.
			semaphore.release();
			if (Conf.D) Log.i(LOG_TAG, "Network not available.");
		}
	}

	private void CheckQueue() {
		QueuedObject activeObject = read();
		// With an empty table the permit is released here, because no response callback will run.
		if (activeObject == null) {
			semaphore.release();
			return;
		}
		// Kept in fields because the response callbacks and retryOrFail read them after CheckQueue
		// has returned.
		id = activeObject.getId();
		method = activeObject.getMethod();
		if (Conf.D) Log.d(LOG_TAG, "Next call. Method: " + method + ". Type: " + activeObject.getType() + ". Id: " + id);
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int _statusCode, JSONObject response) {
				// The row is removed only after a success, so if the process stops before the
				// answer the row is still there for the next run.
				delete(id);
				tries = 0;
				selectCorrectOnSuccess(method, _statusCode, response);
			}

			@Override
			public void onFailure(Throwable e, JSONObject _JSONResponse) {
				retryOrFail(e, _JSONResponse);
			}

			@Override
			public void onFailure(Throwable e) {
				retryOrFail(e, null);
			}
		};
		// Any type other than GET (case ignored) is sent as a POST.
		if (activeObject.getType().equalsIgnoreCase("GET")) {
			sdk.sendApiGetMessage(activeObject, jsonHandler);
		} else {
			sdk.sendApiPostMessage(activeObject, jsonHandler);
		}
	}

	private void retryOrFail(Throwable e, JSONObject response) {
		// A retry re-reads the head row, which is still the same row because it was not deleted;
		// the permit stays held through every attempt.
		if (tries < MAX_NUMBER_OF_RETRIES) {
			tries++;
			if (Conf.D) Log.d(LOG_TAG, "Retrying failed request. Method: " + method + ". Id: " + id + ". Tries: " + tries);
			CheckQueue();
		} else {
			if (Conf.D) Log.e(LOG_TAG, "Failed to send a " + method + " request from the queue.");
			// After the last retry the row is dropped, so a failed request is not sent again
			// later.
			delete(id);
			tries = 0;
			selectCorrectOnFailure(method, e, response);
		}
	}

	void onSuspend() {
		if (Conf.D) Log.i(LOG_TAG, "--- Paused Queue ---");
		// Stops the drain chain: a request already in flight still completes, but its callback
		// does not start the next one.
		continueQueue = false;
		queueHandler.removeCallbacks(queueRunnable);
	}

	void onResume() {
		if (Conf.D) Log.i(LOG_TAG, "--- Resumed Queue ---");
		continueQueue = true;
		// Removing the callbacks first keeps repeated onResume calls from scheduling two polls.
		queueHandler.removeCallbacks(queueRunnable);
		queueHandler.postDelayed(queueRunnable, queueCheckPeriod);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) constContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// ======================================================================
	// Database
	// ======================================================================

	public void save(String url, String type, String request, PelvarioQueueMethods activeMethod) {
		// Bound arguments store the url and body as given; the enum's name is stored so that
		// valueOf can read it back.
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.execSQL("INSERT INTO Pelvario (Url, Type, Request, Method) VALUES (?, ?, ?, ?)",
				new Object[] { url, type, request, activeMethod.toString() });
		dbh.close();
		if (Conf.D) Log.d(LOG_TAG, "Saved in sqlite method: " + activeMethod + ". Type: " + type + ". Data Length: " + request.length());
	}

	/**
	 * Returns the row with the lowest Id, which makes delivery FIFO; null when the table is empty.
	 */
	private QueuedObject read() {
		QueuedObject result = null;
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		Cursor cursor = dbh.getReadableDatabase().rawQuery("SELECT * FROM Pelvario ORDER BY Id LIMIT 1", null);
		if (cursor.moveToFirst()) {
			result = new QueuedObject();
			// Cursor positions 0 to 4 feed the five setters in turn, so the table's column order
			// has to stay as created.
			result.setId(cursor.getInt(0));
			result.setUrl(cursor.getString(1));
			result.setType(cursor.getString(2));
			result.setRequest(cursor.getString(3));
			result.setMethod(cursor.getString(4));
		}
		cursor.close();
		dbh.close();
		return result;
	}

	private void delete(int id) {
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		dbh.getWritableDatabase().execSQL("DELETE FROM Pelvario WHERE Id = ?", new Object[] { id });
		dbh.close();
	}

	public void truncateDataBase() {
		DatabaseSqlPelvario dbh = DatabaseSqlPelvario.getInstance(constContext);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// Removes every stored request; VACUUM then shrinks the database file.
		db.execSQL("DELETE FROM Pelvario");
		db.execSQL("VACUUM");
		dbh.close();
	}

	private void selectCorrectOnSuccess(String method, int _statusCode, JSONObject response) {
		// The permit is released before the SDK method runs, so a request queued inside that
		// method can start its send at once.
		semaphore.release();
		// valueOf throws IllegalArgumentException for a name outside the enum; Login and the
		// constants after it reach the default branch and are only logged.
		switch (PelvarioQueueMethods.valueOf(method)) {
		case ContentAppByUUID: sdk.onSuccesGetContentAppByUUID(_statusCode, response); break;
		case PlayerByUUID: sdk.onSuccessGetPlayerByUUID(_statusCode, response); break;
		case TutorByID: sdk.onSuccessGetTutorById(_statusCode, response); break;
		case CreateGameplay: sdk.onSuccessCreateFinalGameplay(_statusCode, response); break;
		case CloseGameplay: sdk.onSuccessCloseGameplay(_statusCode, response); break;
		case SendVideoRawdata: sdk.onSuccesSendVideoRawData(_statusCode, response); break;
		case SendEbookRawdata: sdk.onSuccessSendEbookRawData(_statusCode, response); break;
		case SendGameRawdata: sdk.onSuccessSendGameRawData(_statusCode, response); break;
		default: Log.e(LOG_TAG, "No callback for " + method);
		}
		// Unless the queue is suspended, draining continues at once with the next row; otherwise
		// the timer resumes after onResume.
		if (continueQueue) {
			AquireQueueAccess();
		}
	}

	private void selectCorrectOnFailure(String method, Throwable e, JSONObject response) {
		// Failures release the permit and continue in the same way as successes, so one failed row
		// does not hold back the rows behind it.
		semaphore.release();
		switch (PelvarioQueueMethods.valueOf(method)) {
		case ContentAppByUUID: sdk.onFailureGetContentAppByUUID(e, response); break;
		case PlayerByUUID: sdk.onFailureGetPlayerByUUID(e, response); break;
		case TutorByID: sdk.onFailureGetTutorById(e, response); break;
		case CreateGameplay: sdk.onFailureCreateFinalGameplay(e, response); break;
		case CloseGameplay: sdk.onFailureCloseGameplay(e, response); break;
		case SendVideoRawdata: sdk.onFailureSendVideoRawData(e, response); break;
		case SendEbookRawdata: sdk.onFailureSendEbookRawData(e, response); break;
		case SendGameRawdata: sdk.onFailureSendGameRawData(e, response); break;
		default: Log.e(LOG_TAG, "No callback for " + method);
		}
		if (continueQueue) {
			AquireQueueAccess();
		}
	}
}
