/*
 * Lists the stored markers from DaoPoints and lets the user add, edit or delete them. Adding and
 * editing both open AddMarkerActivity through startAddMarker, with an "oper" extra of NEW or MOD,
 * and the list is read again from the database when that activity returns. Deleting goes straight
 * to the DAO and reloads. The long-click menu finds its marker through the static
 * selectedBeanIndex, set from outside, within the points list of the last reload.
 */
package com.soldario.gps.test.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.listadapter.PointBeanArrayAdapter;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.service.GpsService;

import java.util.ArrayList;

/**
 * The list of markers.
 */
public class MarkerActivity extends BaseActivity {
	/**
	 * Request code matched in onActivityResult to tell AddMarkerActivity's return apart.
	 */
	private static final int ADDMARKER_ACTIVITY = 6;
	/**
	 * Dialog id checked in onCreateDialog; any other id goes to the superclass.
	 */
	public static final int DIALOG_OPERATIONS = 1;
	/**
	 * Static, so it is shared by every instance. It must be a valid index into the current points
	 * list when a menu item is chosen.
	 */
	private static int selectedBeanIndex;

	private ListView lvPoints;
	/**
	 * Replaced on every reload; the click handlers always read the current list.
	 */
	private ArrayList<PointBean> points;

	/**
	 * Adds a marker at the current fix; the free version stops at MAX_FREE_MARKERS.
	 */
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Null while there is no fix, in which case nothing opens.
			Location location = GpsService.getLocation();
			if (location == null) {
				Util.errorToast(MarkerActivity.this, R.string.marker_no_fix);
			} else if (isLimitVersion() && points.size() >= MAX_FREE_MARKERS) {
				// The limit is placed into the message so the user sees how many markers are
				// allowed.
				Util.errorToast(MarkerActivity.this, getString(R.string.marker_limit, MAX_FREE_MARKERS));
			} else {
				Intent intent = new Intent(MarkerActivity.this, AddMarkerActivity.class);
				intent.putExtra("oper", "NEW");
				// Latitude and longitude go as double degrees; altitude is the service's current
				// value, not the Location's.
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				intent.putExtra("altitude", GpsService.getAltitude());
				startAddMarker(intent);
			}
		}
	};

	public static void setSelectedBeanIndex(int index) {
		selectedBeanIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_MARKER);
		lvPoints = (ListView) findViewById(R.id.lvPoints);
		findViewById(R.id.btnAddMarker).setOnClickListener(onAddClickListener);
		// Loads the list at creation so it is ready before any click.
		reload();
	}

	/**
	 * Leaving for AddMarkerActivity must neither stop the service nor finish this screen in
	 * onPause; the list reloads when it returns.
	 */
	private void startAddMarker(Intent intent) {
		setShutdownService(false);
		setShowNotification(false);
		startActivityForResult(intent, ADDMARKER_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Any result code, cancel included, triggers a reload, so the list always matches the
		// database after the edit screen.
		if (requestCode == ADDMARKER_ACTIVITY) {
			reload();
		}
	}

	/**
	 * Dialog 1 is opened by the adapter on a long click; the chosen point is read at click time
	 * from selectedBeanIndex, because Android builds the dialog only once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_OPERATIONS) {
			return super.onCreateDialog(id);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.marker_operations, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The bean is fetched when the item is tapped, not when the dialog is built, so it
				// matches the last long click.
				PointBean bean = points.get(selectedBeanIndex);
				// Item 0 of marker_operations edits; every other index deletes.
				if (which == 0) {
					Intent intent = new Intent(MarkerActivity.this, AddMarkerActivity.class);
					intent.putExtra("oper", "MOD");
					intent.putExtra("id", bean.getId().longValue());
					startAddMarker(intent);
				} else {
					DaoPoints dao = new DaoPoints(MarkerActivity.this);
					dao.delete(bean);
					dao.close();
					// The list is read again after the delete, so points and selectedBeanIndex
					// refer to the rows now stored.
					reload();
				}
			}
		});
		return builder.create();
	}

	@Override
	protected void onAgpsStatusChange() {
		showAgpsStatus(tvAgpsStatus);
	}

	@Override
	protected void onGpsLevelChange() {
		showGpsLevel(tvGpsLevel);
	}

	@Override
	protected void onAltitudeChange() {
	}

	@Override
	protected void onCompassChange() {
	}

	@Override
	protected void onCurrentTimeChange() {
	}

	@Override
	protected void onElapsedTimeChange() {
	}

	@Override
	protected void onGpsLocationChange() {
	}

	@Override
	protected void onGpsStatusChange() {
	}

	@Override
	protected void reload() {
		// A new adapter each time, as it reads the coordinate units only when built.
		DaoPoints dao = new DaoPoints(this);
		points = dao.getAll();
		// Each DAO is opened and closed around a single call; none is kept between uses.
		dao.close();
		lvPoints.setAdapter(new PointBeanArrayAdapter(this, points));
	}

	@Override
	protected void reshow() {
	}
}
