/*
 * Opens or creates the app's SQLite database through SQLiteOpenHelper and keeps one writable
 * handle that getDb hands out. The constructor opens that handle at once, so on first use onCreate
 * runs during construction and creates the points table inside a transaction. connect reopens the
 * handle, and close shuts it before closing the helper.
 */
package com.soldario.gps.test.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.soldario.gps.test.db.dao.DaoPoints;

public class MyDatabase extends SQLiteOpenHelper {
	
	private static String DB_PATH = "";
	
	/**
	 * Built once at class load, so later changes to DB_PATH do not change the file name.
	 */
	private static String DB_NAME = DB_PATH+"gpstest.sqlite";
	
	private static final int DB_VERSION = 1;
	
	private final Context context;
	
	private SQLiteDatabase database;

	private SQLiteStatement insertStmt;
	
	
	public MyDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// Can throw if the file cannot be opened or created.
		this.database = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL(DaoPoints.CREATE);
			db.setTransactionSuccessful();
			
		} catch (SQLException e) {
			Log.e("GPS TEST", "DB001 - Error creating tables and debug data: "+e.toString());
			// Rethrown after logging so opening fails; without setTransactionSuccessful the
			// finally block rolls back the table creation.
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// empty
	}
	
	public void connect() throws SQLException {
		this.database = this.getWritableDatabase();
	}
	
	@Override
	public synchronized void close() {
		// Closes the cached handle before the helper's own close.
		if (database!=null) database.close();
		super.close();
	}
	
	public SQLiteDatabase getDb() {
		return database;
	}
}
