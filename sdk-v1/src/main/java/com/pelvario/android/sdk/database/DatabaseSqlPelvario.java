package com.pelvario.android.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database of the request queue: one table, Pelvario, whose columns the queue reads by
 * index in the order Id, Url, Type, Request, Method. One helper per process; it opens the database
 * again after each close.
 */
public class DatabaseSqlPelvario extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pelvario_queue.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which drops every request still queued.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The tests set this to null by reflection, so the name must stay as it is.
	 */
	private static DatabaseSqlPelvario instance;

	private DatabaseSqlPelvario(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseSqlPelvario getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an Activity.
			instance = new DatabaseSqlPelvario(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Pelvario (Id INTEGER PRIMARY KEY AUTOINCREMENT, Url TEXT, Type TEXT, Request TEXT, Method TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Queued rows are dropped rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS Pelvario");
		onCreate(db);
	}
}
