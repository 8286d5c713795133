/*
 * Hosts the map that XMapView builds for either the Google or the osmdroid family, and ties it to
 * the GPS service: each fix redraws the accuracy overlay, recentres the map while autocentre is on
 * and turns it while rotation is on. A button bar zooms, switches the map type, toggles the
 * crosshair and rotation, and edits a measuring path whose total, and the crosshair's distance
 * from its last point, are shown. Autocentre, crosshair, rotation, zoom, map type, the last moved
 * position and the path are kept in the shared preferences, read in onCreate and written as they
 * change or in onPause. Markers are edited in AddMarkerActivity and redrawn when it returns.
 */
package com.soldario.gps.test.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldario.gps.maps.GMapView;
import com.soldario.gps.maps.MyBingMapTileSource;
import com.soldario.gps.maps.OMapView;
import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.beans.DistanceBean;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.utilities.Util;
import com.soldario.mapwrapper.XMapView;
import com.soldario.service.GpsService;
import com.google.android.maps.GeoPoint;

import java.util.Arrays;
import java.util.List;

import org.osmdroid.api.IGeoPoint;

/**
 * The map with the current fix, the markers and the path.
 */
public class ShowMapActivity extends BaseActivity {
	/**
	 * Request code for AddMarkerActivity, checked in onActivityResult to redraw the markers.
	 */
	private static final int ADDMARKER_ACTIVITY = 6;

	private XMapView xMapView;
	private ViewGroup lyMap;
	private View vCrosshair;
	private View lyCrosshair;
	private View btnAutocenter;
	private TextView tvPathDistance;
	private TextView tvCrosshairDistance;
	/**
	 * The three flags mirror preferences: each is read in onCreate and written back when its
	 * button or a scroll changes it.
	 */
	private boolean autocenter;
	private boolean crosshair;
	private boolean rotateMap;

	private View.OnClickListener onMapButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The centre is read before the switch for every button, but only the marker and path
			// buttons use it.
			int[] center = getMapCenter();
			switch (v.getId()) {
			case R.id.btnMapType:
				chooseMapType();
				break;
			case R.id.btnZoomIn:
				zoom(1);
				break;
			case R.id.btnZoomOut:
				zoom(-1);
				break;
			case R.id.btnCrosshair:
				crosshair = !crosshair;
				// The toggle is stored at once, so a new onCreate starts with the same choice.
				mSharedPrefs.edit().putBoolean(Prefs.STOR_CROSSHAIR, crosshair).commit();
				showCrosshair();
				break;
			case R.id.btnAutocenter:
				autocenter = true;
				Util.saveAutocenterToPrefs(getApplicationContext(), true);
				showAutocenter();
				// Turning autocentre on jumps to the last known fix straight away instead of
				// waiting for the next one.
				followLocation();
				break;
			case R.id.btnRotate:
				rotateMap = !rotateMap;
				mSharedPrefs.edit().putBoolean(Prefs.STOR_ROTATE_MAP, rotateMap).commit();
				rotateMap();
				break;
			case R.id.btnAddMarker:
				addMarker(center);
				break;
			case R.id.btnAddPoint:
				// The current map centre becomes the new path point.
				xMapView.addDistanceLocation(center[0], center[1]);
				break;
			case R.id.btnRemoveLast:
				xMapView.removeLastDistanceListElement();
				break;
			case R.id.btnResetPath:
				xMapView.resetDistanceList();
				break;
			}
		}
	};

	private XMapView.OnScrollingListener onScrollingListener = new XMapView.OnScrollingListener() {
		@Override
		public void onScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			// Moving the map by hand stops following the fixes.
			if (autocenter) {
				autocenter = false;
				Util.saveAutocenterToPrefs(getApplicationContext(), false);
				showAutocenter();
			}
			// The crosshair and its distance follow the centre during the scroll, not only when
			// the scroll ends.
			moveCrosshair(latitudeE6, mapCenterLongitudeE6);
		}

		@Override
		public void onStopScrolling(int latitudeE6, int mapCenterLongitudeE6) {
			// Only the final position is stored; onCreate opens there when autocentre is off or no
			// fix is known.
			Util.saveMovedPositionToPrefs(getApplicationContext(), latitudeE6, mapCenterLongitudeE6);
			moveCrosshair(latitudeE6, mapCenterLongitudeE6);
		}
	};

	private XMapView.OnMarkerTapListener onMarkerTapListener = new XMapView.OnMarkerTapListener() {
		@Override
		public void onTap(PointBean pointBean) {
			Intent intent = new Intent(getApplicationContext(), AddMarkerActivity.class);
			// Passes the id of the tapped marker, where addMarker passes coordinates and the MAP
			// mode instead.
			intent.putExtra("oper", "MOD");
			intent.putExtra("id", pointBean.getId().longValue());
			startAddMarker(intent);
		}
	};

	private XMapView.OnPathDistanceChangeListener onPathDistanceChangeListener = new XMapView.OnPathDistanceChangeListener() {
		@Override
		public void onDistanceChange(float currentDistance) {
			showDistances();
			// The map is invalidated so its overlays draw again with the new point list.
			xMapView.getMapView().invalidate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap);
		initMainScreen();
		setLastPage(Prefs.LAST_PAGE_SHOWMAP);

		MyBingMapTileSource.retrieveBingKey(getApplicationContext());

		lyMap = (ViewGroup) findViewById(R.id.lyMap);
		vCrosshair = findViewById(R.id.vCrosshair);
		lyCrosshair = findViewById(R.id.lyCrosshair);
		btnAutocenter = findViewById(R.id.btnAutocenter);
		tvPathDistance = (TextView) findViewById(R.id.tvPathDistance);
		tvCrosshairDistance = (TextView) findViewById(R.id.tvCrosshairDistance);
		for (int id : new int[] { R.id.btnMapType, R.id.btnZoomIn, R.id.btnZoomOut, R.id.btnCrosshair, R.id.btnAutocenter, R.id.btnRotate,
				R.id.btnAddMarker, R.id.btnAddPoint, R.id.btnRemoveLast, R.id.btnResetPath }) {
			findViewById(id).setOnClickListener(onMapButtonClickListener);
		}

		// The flags are read before the map is built, because showMap uses crosshair and
		// rotateMap.
		autocenter = mSharedPrefs.getBoolean(Prefs.MAP_AUTOCENTER, Prefs.DEFAULT_MAP_AUTOCENTER);
		crosshair = mSharedPrefs.getBoolean(Prefs.STOR_CROSSHAIR, Prefs.DEFAULT_STOR_CROSSHAIR);
		rotateMap = mSharedPrefs.getBoolean(Prefs.STOR_ROTATE_MAP, Prefs.DEFAULT_STOR_ROTATE_MAP);

		xMapView = new XMapView(this);
		xMapView.setOnScrollingListener(onScrollingListener);
		xMapView.setOnMarkerTapListener(onMarkerTapListener);
		xMapView.setOnPathDistanceChangeListener(onPathDistanceChangeListener);

		// The map opens on the last fix while following it, else where it was moved to last.
		int[] center = Util.loadMovedPositionFromPrefs(getApplicationContext());
		Location location = GpsService.getLastKnownLocation();
		// For example, with autocentre off and a saved position, the map opens at the saved
		// position even when a fix is known; with no fix at all, the saved position is used as it
		// stands.
		if (location != null && (autocenter || center[0] == Prefs.DEFAULT_LAT_LON_E6)) {
			center = toE6(location);
		}
		// The path comes back from the JSON stored in onPause, and showMap clamps the stored zoom.
		showMap(loadMapType(), xMapView.pathDistanceListFromJSON(Util.loadPathDistanceFromPrefs(getApplicationContext())),
				mSharedPrefs.getInt(Prefs.ZOOM_LEVEL, Prefs.DEFAULT_ZOOM_LEVEL), center);
		showAutocenter();
	}

	@Override
	protected void onPause() {
		// The path and the zoom wait in the preferences for the next time the map shows.
		Util.savePathDistanceToPrefs(getApplicationContext(), xMapView.pathDistanceToJSON(xMapView.getDistanceList()), xMapView.getMapFamily());
		final Editor editor = mSharedPrefs.edit();
		// Stored under ZOOM_LEVEL, the key that onCreate reads back.
		editor.putInt(Prefs.ZOOM_LEVEL, xMapView.getCurrentZoomLevel());
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// The markers are reloaded whatever the result code, so a cancelled edit also redraws
		// them.
		if (requestCode == ADDMARKER_ACTIVITY) {
			xMapView.showMarkers();
			xMapView.invalidate();
		}
	}

	/**
	 * An unknown stored code gives the default type.
	 */
	private int loadMapType() {
		List<String> mapTypes = Arrays.asList(XMapView.MAP_TYPES);
		// indexOf gives -1 for a stored code that is not in XMapView.MAP_TYPES, and that case
		// falls back to the default.
		int mapType = mapTypes.indexOf(mSharedPrefs.getString(Prefs.MAP_TYPE, Prefs.DEFAULT_MAP_TYPE));
		return mapType >= 0 ? mapType : mapTypes.indexOf(Prefs.DEFAULT_MAP_TYPE);
	}

	/**
	 * Builds the map of the given type with the path, the zoom and the centre given; a centre of
	 * -9999 leaves the map where it starts. The type switch clears the overlays, so the accuracy,
	 * the markers and the crosshair are set again.
	 */
	private void showMap(int mapType, List<DistanceBean> elencoDistance, int zoomLevel, int[] center) {
		xMapView.setMapType(mapType);
		// getMapView is read after setMapType, so the view of the chosen type is the one added to
		// lyMap.
		lyMap.addView(xMapView.getMapView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		xMapView.addAccuracyOverlay();
		// The zoom is clamped to the map's range, e.g. 20 becomes 18 if the maximum is 18.
		xMapView.setCurZoomLevel(Math.max(xMapView.getMinZoomLevel(), Math.min(xMapView.getMaxZoomLevel(), zoomLevel)));
		xMapView.showMarkers();
		// The path is handed to the map before the crosshair is placed, so the distances shown
		// next include it.
		xMapView.setDistanceList(elencoDistance);
		if (center[0] != Prefs.DEFAULT_LAT_LON_E6) {
			setMapCenter(center[0], center[1]);
		}
		showAccuracy();
		showCrosshair();
		rotateMap();
	}

	/**
	 * The chosen type is stored, and the path, the zoom and the centre go over to the new map.
	 */
	private void chooseMapType() {
		new AlertDialog.Builder(this).setTitle(R.string.map_type_title)
				.setSingleChoiceItems(R.array.map_types, xMapView.getMapType(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mSharedPrefs.edit().putString(Prefs.MAP_TYPE, XMapView.MAP_TYPES[which]).commit();
						// getMapCenter is evaluated on the old map before showMap switches type,
						// so the view stays where it was.
						showMap(which, xMapView.getDistanceList(), xMapView.getCurrentZoomLevel(), getMapCenter());
					}
				}).show();
	}

	private void zoom(int step) {
		// A step past either end is ignored, e.g. zooming in at the maximum does nothing.
		int zoomLevel = xMapView.getCurrentZoomLevel() + step;
		if (zoomLevel >= xMapView.getMinZoomLevel() && zoomLevel <= xMapView.getMaxZoomLevel()) {
			xMapView.setCurZoomLevel(zoomLevel);
			xMapView.invalidate();
		}
	}

	private int[] getMapCenter() {
		// Each family has its own MapView and point class; both give the centre in millionths of a
		// degree as latitude, then longitude.
		if (xMapView.getMapFamily() == XMapView.MAP_FAMILY_GOOGLE) {
			GeoPoint center = ((com.google.android.maps.MapView) xMapView.getMapView()).getMapCenter();
			return new int[] { center.getLatitudeE6(), center.getLongitudeE6() };
		}
		IGeoPoint center = ((org.osmdroid.views.MapView) xMapView.getMapView()).getMapCenter();
		return new int[] { center.getLatitudeE6(), center.getLongitudeE6() };
	}

	private void setMapCenter(int latitudeE6, int longitudeE6) {
		if (xMapView.getMapFamily() == XMapView.MAP_FAMILY_GOOGLE) {
			((com.google.android.maps.MapView) xMapView.getMapView()).getController().setCenter(new GeoPoint(latitudeE6, longitudeE6));
		} else {
			((org.osmdroid.views.MapView) xMapView.getMapView()).getController().setCenter(new org.osmdroid.util.GeoPoint(latitudeE6, longitudeE6));
		}
		// The crosshair and distances follow every centre change made in code, as the scroll
		// listener does for moves made by hand.
		moveCrosshair(latitudeE6, longitudeE6);
	}

	private static int[] toE6(Location location) {
		// The cast truncates toward zero, e.g. -9.1234567 gives -9123456.
		return new int[] { (int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6) };
	}

	private void moveCrosshair(int latitudeE6, int longitudeE6) {
		// The crosshair position is kept only while the crosshair shows, but the distances and the
		// map are redrawn either way.
		if (crosshair) {
			xMapView.setCrosshairPosition(latitudeE6, longitudeE6);
		}
		showDistances();
		xMapView.getMapView().invalidate();
	}

	private void showCrosshair() {
		int visibility = crosshair ? View.VISIBLE : View.GONE;
		vCrosshair.setVisibility(visibility);
		lyCrosshair.setVisibility(visibility);
		// After a reset the position below reaches the distance overlay even when unchanged.
		xMapView.resetCrosshairPosition();
		int[] center = getMapCenter();
		moveCrosshair(center[0], center[1]);
	}

	/**
	 * The path's total, and while the crosshair shows, its distance from the last path point.
	 */
	private void showDistances() {
		float total = xMapView.getTotalDistance();
		tvPathDistance.setText(Util.formatDistance(this, total) + " " + Util.getDistanceUM(this, total));
		DistanceBean last = xMapView.getLastDistance();
		String crosshairDistance = "";
		// The crosshair distance needs a visible crosshair and at least one path point; otherwise
		// the field is emptied.
		if (crosshair && last != null) {
			int[] center = getMapCenter();
			float[] results = new float[1];
			// E6 values are turned back into degrees, and distanceBetween writes the distance in
			// metres to results[0].
			Location.distanceBetween(last.getLatitudeE6() / 1E6, last.getLongitudeE6() / 1E6, center[0] / 1E6, center[1] / 1E6, results);
			crosshairDistance = Util.formatDistance(this, results[0]) + " " + Util.getDistanceUM(this, results[0]);
		}
		tvCrosshairDistance.setText(crosshairDistance);
	}

	private void showAutocenter() {
		// The button is enabled only while following is off, since pressing it can only turn
		// following on.
		btnAutocenter.setEnabled(!autocenter);
	}

	private void showAccuracy() {
		Location location = GpsService.getLocation();
		// Without a fix, the overlay is left as it was.
		if (location != null) {
			int[] position = toE6(location);
			xMapView.setAccuracy(position[0], position[1], location.getAccuracy(), GpsService.getGpsLevel());
			xMapView.getMapView().invalidate();
		}
	}

	private void followLocation() {
		Location location = GpsService.getLastKnownLocation();
		// Uses getLastKnownLocation rather than getLocation, and does nothing while following is
		// off.
		if (autocenter && location != null) {
			int[] position = toE6(location);
			setMapCenter(position[0], position[1]);
		}
	}

	/**
	 * Turns the map so that the compass degree or the GPS bearing points up, or back to north up
	 * while rotation is off.
	 */
	private void rotateMap() {
		float degree = 0f;
		if (rotateMap) {
			if (Prefs.ROTATE_MAP_TYPE_GPS.equals(mSharedPrefs.getString(Prefs.ROTATE_MAP_TYPE, Prefs.DEFAULT_ROTATE_MAP_TYPE))) {
				Location location = GpsService.getLocation();
				// A fix without a bearing leaves the map north up.
				degree = location != null && location.hasBearing() ? location.getBearing() : 0f;
			} else {
				degree = GpsService.getCompassDegree();
			}
		}
		// The orientation is the negative of the heading, e.g. a bearing of 90 turns the map by
		// -90 so that east points up.
		if (xMapView.getMapFamily() == XMapView.MAP_FAMILY_GOOGLE) {
			((GMapView) xMapView.getMapView()).setMapOrientation(-degree);
		} else {
			((OMapView) xMapView.getMapView()).setMapOrientation(-degree);
		}
		// setDegree gets the heading without the sign change.
		xMapView.setDegree(degree);
	}

	/**
	 * The free version's marker limit holds here too.
	 */
	private void addMarker(int[] center) {
		DaoPoints daoPoints = new DaoPoints(this);
		// The points DAO is opened only for the count and closed before any screen opens.
		int count = daoPoints.count();
		daoPoints.close();
		// The limit applies only when isLimitVersion holds; a count equal to MAX_FREE_MARKERS
		// already blocks the next marker.
		if (isLimitVersion() && count >= MAX_FREE_MARKERS) {
			Util.errorToast(this, getString(R.string.map_error_max_markers, MAX_FREE_MARKERS));
		} else {
			Intent intent = new Intent(getApplicationContext(), AddMarkerActivity.class);
			intent.putExtra("oper", "MAP");
			intent.putExtra("latitude", center[0]);
			intent.putExtra("longitude", center[1]);
			startAddMarker(intent);
		}
	}

	private void startAddMarker(Intent intent) {
		// Leaving for a result screen must not stop the service or finish this one in onPause.
		setShutdownService(false);
		setShowNotification(false);
		startActivityForResult(intent, ADDMARKER_ACTIVITY);
	}

	@Override
	protected void onAgpsStatusChange() {
		showAgpsStatus(tvAgpsStatus);
	}

	@Override
	protected void onGpsLevelChange() {
		showGpsLevel(tvGpsLevel);
		// The accuracy overlay takes the GPS level, so a level change redraws it.
		showAccuracy();
	}

	@Override
	protected void onAltitudeChange() {
	}

	@Override
	protected void onCompassChange() {
		// Compass changes matter only while rotating; rotateMap then chooses between the compass
		// and the GPS bearing.
		if (rotateMap) {
			rotateMap();
		}
	}

	@Override
	protected void onCurrentTimeChange() {
	}

	@Override
	protected void onElapsedTimeChange() {
	}

	@Override
	protected void onGpsLocationChange() {
		// A fix moves the accuracy overlay, recentres the map while following, and turns it while
		// rotating by GPS or by compass.
		showAccuracy();
		followLocation();
		if (rotateMap) {
			rotateMap();
		}
	}

	@Override
	protected void onGpsStatusChange() {
	}

	@Override
	protected void reload() {
	}

	@Override
	protected void reshow() {
		showDistances();
		// rotateMap reads the rotation source preference on each call, so a changed choice takes
		// effect here.
		rotateMap();
		xMapView.invalidate();
	}
}
