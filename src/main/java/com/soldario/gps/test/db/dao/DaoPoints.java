package com.soldario.gps.test.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.soldario.gps.test.db.MyDatabase;
import com.soldario.gps.test.db.beans.PointBean;

import java.util.ArrayList;

public class DaoPoints {

	public static final String TABLE_NAME = "points";

	/**
	 * Column names here must match those in SELECT_BASE, putAllData and getBean.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, latitudeE6 INTEGER, longitudeE6 INTEGER, altitudeE1 INTEGER, title TEXT, marker_color INTEGER, notes TEXT, status TEXT);";

	private static final String SELECT_BASE = "SELECT id,time,latitudeE6,longitudeE6,altitudeE1,title,notes,marker_color,status FROM " + TABLE_NAME;

	/**
	 * A NULL status also fails != 'X', so such rows are left out of getAll and count.
	 */
	private static final String SELECT_ALL = SELECT_BASE+" WHERE status != 'X' ORDER BY title ASC";

	private static final String SELECT_COUNT = "SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE status != 'X'";

	private static final String SELECT_BY_ID = SELECT_BASE+" WHERE id = ?";

	private SQLiteDatabase db;

	private Context context;

	/**
	 * Keeps only the helper's database, not the helper itself.
	 */
	public DaoPoints(Context context) {
		this.context = context;
		db = new MyDatabase(context).getDb();
	}
	
	public DaoPoints(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}
	
	/**
	 * Insert a point in DB
	 * @param b PointBean
	 * @return true if the point was inserted, false on problems
	 */
	public boolean insert(PointBean b) throws SQLException {
		ContentValues cv = putAllData(b);
		// SQLiteDatabase.insert returns -1 on failure; only on success does the bean get its new
		// id.
		long id = db.insert(TABLE_NAME, null, cv);
		boolean result;
		if (id==-1) {
			result = false;
		} else {
			b.setId(id);
			result = true;
		}
		return result;
	}
	
	/**
	 * Update a point in DB
	 * @param b PointBean
	 * @return number of updated rows
	 */
	public int update(PointBean b) throws SQLException {
		ContentValues cv = putAllData(b);
		// A null id becomes the text "null" here, matches no row, and the call returns 0.
		return db.update(TABLE_NAME, cv, "id=?", new String[] {String.valueOf(b.getId())});
	}
	
	private ContentValues putAllData(PointBean b) throws SQLException {
		ContentValues cv = new ContentValues();
		DaoUtils.put(cv, "time", b.getTime());
		DaoUtils.put(cv, "latitudeE6", b.getLatitudeE6());
		DaoUtils.put(cv, "longitudeE6", b.getLongitudeE6());
		DaoUtils.put(cv, "altitudeE1", b.getAltitudeE1());
		DaoUtils.put(cv, "title", b.getTitle());
		DaoUtils.put(cv, "notes", b.getNotes());
		DaoUtils.put(cv, "marker_color", b.getMarkerColor());
		DaoUtils.put(cv, "status", b.getStatus());
		return cv;
	}

	/**
	 * Delete a point in DB
	 */
	public boolean delete(PointBean b) {
		// Unboxing throws NullPointerException when the bean has no id.
		return delete(b.getId());
	}

	/**
	 * Delete a point in DB
	 */
	public boolean delete(long id) {
		// Removes the row outright rather than setting STATUS_DELETED.
		return db.delete(TABLE_NAME, "id=?", new String[] {String.valueOf(id)}) > 0;
	}
	/**
	 * Returns PointBean by id
	 * @param id
	 * @return The PointBean if exists, NULL if does NOT exists.
	 */
	public PointBean getById(long id) {
		PointBean b;
		String[] args = new String[] { Long.toString(id) };
		Cursor cur = db.rawQuery(SELECT_BY_ID, args);
		// id is the primary key, so the count is 0 or 1; anything but 1 returns null.
		if (cur.getCount()!=1) {
			b = null;
		} else {
			cur.moveToPosition(0);
			b = getBean(cur);
		}
		if (cur!=null && !cur.isClosed()) {
			cur.close();
		}
		return b;
	}

	/**
	 * Returns an ArrayList with all the points not marked as deleted.
	 */
	public ArrayList<PointBean> getAll() {
		Cursor cur = db.rawQuery(SELECT_ALL, null);
		ArrayList<PointBean> list = new ArrayList<PointBean>();
		for (int p=0; p<cur.getCount(); p++) {
			cur.moveToPosition(p);
			PointBean b = getBean(cur);
			list.add(b);
		}
		if (cur!=null && !cur.isClosed()) {
			cur.close();
		}
		return list;
	}
	
	/**
	 * Returns the number of points not marked as deleted.
	 * @return int
	 */
	public int count() {
		// COUNT(*) comes back as a long and is narrowed to int.
		return (int) DatabaseUtils.longForQuery(db, SELECT_COUNT, null);
	}
	/**
	 * Returns a PointBean from a Cursor
	 */
	public PointBean getBean(Cursor cur) {
		PointBean b = new PointBean();
		b.setId(cur.getLong(cur.getColumnIndex("id")));
		b.setTime(cur.getLong(cur.getColumnIndex("time")));
		b.setLatitudeE6(cur.getInt(cur.getColumnIndex("latitudeE6")));
		b.setLongitudeE6(cur.getInt(cur.getColumnIndex("longitudeE6")));
		b.setAltitudeE1(cur.getInt(cur.getColumnIndex("altitudeE1")));
		b.setTitle(cur.getString(cur.getColumnIndex("title")));
		b.setNotes(cur.getString(cur.getColumnIndex("notes")));
		b.setMarkerColor(cur.getInt(cur.getColumnIndex("marker_color")));
		b.setStatus(cur.getString(cur.getColumnIndex("status")));
		return b;
	}

	public void close() {
		// The database stays open while a transaction is in progress.
		if (!db.inTransaction()) {
			try {
				db.close();
			} catch (SQLException e) {
				// ignored
			}
		}
	}
	
}
