package com.soldario.gps.test.db.dao;

import android.content.ContentValues;

/**
 * Puts bean values into ContentValues; a null value is stored as NULL.
 */
public class DaoUtils {

	public static void put(ContentValues cv, String key, Long value) {
		if (value == null)
			cv.putNull(key);
		else
			cv.put(key, value);
	}

	public static void put(ContentValues cv, String key, Integer value) {
		if (value == null)
			cv.putNull(key);
		else
			cv.put(key, value);
	}

	public static void put(ContentValues cv, String key, String value) {
		if (value == null)
			cv.putNull(key);
		else
			cv.put(key, value);
	}
}
