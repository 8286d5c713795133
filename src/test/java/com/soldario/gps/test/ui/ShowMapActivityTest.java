/*
 * Tests ShowMapActivity with real rendering. Each test opens the screen over a started service and
 * feeds fixes or touches through the host. It then reads pixels from a screenshot, the map centre
 * or the distance labels. setUp removes the network so osmdroid draws only its grid, selects ONIK
 * with autocenter on, and enables the network provider. pixel and touch both measure from the
 * centre of the first child of lyMap. That child is a GMapView for the G types and an OMapView for
 * the others.
 */
package com.soldario.gps.test.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.gps.maps.GMapView;
import com.soldario.gps.maps.OMapView;
import com.soldario.gps.maps.YandexTilesOverlay;
import com.soldario.gps.test.AppHost;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.pro.R;
import com.soldario.mapwrapper.XMapView;

import java.util.Arrays;

import microsoft.mappoint.TileSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMapActivityTest {
	@Rule
	public AppHost host = new AppHost();
	/**
	 * The screen under test; each open replaces it, and all helpers read through it.
	 */
	private ShowMapActivity map;

	@Before
	public void setUp() {
		// No network: osmdroid fetches nothing and draws its loading grid.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// ONIK with autocenter keeps the map on each fix, unless a test changes these prefs before
		// open.
		host.pastFirstRun().prefs().edit().putString("map_type", "ONIK").putBoolean("map_autocenter", true).commit();
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.startService();
	}

	private void open() {
		map = host.open(ShowMapActivity.class);
	}

	private void click(int id) {
		map.findViewById(id).performClick();
		host.idle();
	}

	private void chooseType(String code) {
		click(R.id.btnMapType);
		// The dialog item is found by the code's position in XMapView.MAP_TYPES, so the dialog has
		// to list the types in that order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(XMapView.MAP_TYPES).indexOf(code));
		host.idle();
	}

	private View mapView() {
		// The map view changes class when the type changes, so it is looked up on every call
		// rather than kept.
		return ((ViewGroup) map.findViewById(R.id.lyMap)).getChildAt(0);
	}

	private int[] center() {
		if (mapView() instanceof GMapView) {
			// Each view class is read through its own centre getter, both in microdegrees,
			// returned as latitude then longitude.
			return new int[] { ((GMapView) mapView()).getMapCenter().getLatitudeE6(), ((GMapView) mapView()).getMapCenter().getLongitudeE6() };
		}
		IGeoPoint c = ((OMapView) mapView()).getMapCenter();
		return new int[] { c.getLatitudeE6(), c.getLongitudeE6() };
	}

	private float km(int id) {
		String[] shown = ((TextView) map.findViewById(id)).getText().toString().split(" ");
		// Labels read as "value unit": metres are divided by 1000, so "850 m" gives 0.85 and "1.00
		// km" gives 1.0.
		return Float.parseFloat(shown[0]) / (shown[1].equals("m") ? 1000 : 1);
	}

	/** The screenshot's pixel at dx, dy from the map centre. */
	private int pixel(Bitmap shot, int dx, int dy) {
		int[] at = new int[2];
		mapView().getLocationInWindow(at);
		// The window location plus half the view size is the map centre in screenshot coordinates;
		// dx and dy go right and down from it.
		return shot.getPixel(at[0] + mapView().getWidth() / 2 + dx, at[1] + mapView().getHeight() / 2 + dy);
	}

	private Bitmap shot() throws Exception {
		return host.screenshot(map, "target/map.png");
	}

	private void touch(int action, float x, float y, long time) {
		// Touch coordinates are relative to the view, offset from its centre the same way pixel
		// measures.
		mapView().dispatchTouchEvent(MotionEvent.obtain(0, time, action, mapView().getWidth() / 2 + x, mapView().getHeight() / 2 + y, 0));
		host.idle();
	}

	private int color(int id) {
		return host.app.getResources().getColor(id);
	}

	@Test
	public void eachMapTypeShowsTheMapWithItsOverlays() throws Exception {
		open();
		host.fix(45, 9, 100, 200, 0);
		for (String type : XMapView.MAP_TYPES) {
			chooseType(type);
			assertEquals(type, host.prefs().getString("map_type", null));
			Bitmap shot = shot();
			// A point 120 right and 60 down, away from the centre marker, to sample the bare map
			// ground.
			int ground = pixel(shot, 120, 60);
			if (type.startsWith("G")) {
				assertTrue(type, mapView() instanceof GMapView);
				// GSTR must show the light street ground and the other Google types a dark green.
				assertEquals(type, type.equals("GSTR") ? Color.rgb(0xEE, 0xEA, 0xDF) : Color.rgb(0x2F, 0x3D, 0x2A), ground);
			} else {
				assertTrue(type, mapView() instanceof OMapView);
				// osmdroid's loading grid, grey-pink
				assertTrue(type, Math.abs(Color.red(ground) - 208) < 16 && Math.abs(Color.green(ground) - 200) < 16 && Math.abs(Color.blue(ground) - 200) < 16);
			}
			// Every type draws the position marker at the centre in accuracyOnChiaro, because
			// autocenter keeps the fix there.
			assertEquals(type, color(R.color.accuracyOnChiaro), pixel(shot, 0, 0));
		}
	}

	@Test
	public void fixShowsTheAccuracyCircleInTheGpsLevelColours() throws Exception {
		host.prefs().edit().putString("map_type", "GSTR").commit();
		open();
		host.fix(45, 9, 100, 200, 0);
		Bitmap shot = shot();
		// With the GPS provider on, the centre marker uses accuracyOnChiaro.
		assertEquals(color(R.color.accuracyOnChiaro), pixel(shot, 0, 0));
		// the translucent green of the circle over the street colour
		assertTrue(Color.green(pixel(shot, 60, 0)) > Color.red(pixel(shot, 60, 0)));

		// Turning GPS off switches the marker to accuracyOffChiaro and removes the circle, so 60
		// pixels out is plain street colour again.
		shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.idle();
		shot = shot();
		assertEquals(color(R.color.accuracyOffChiaro), pixel(shot, 0, 0));
		assertEquals(Color.rgb(0xEE, 0xEA, 0xDF), pixel(shot, 60, 0));
		// a new screen gets a Google map of its own
		host.controller(map).pause().stop().destroy();
		open();
		// The Google map view must belong to the new screen, not keep the destroyed one as its
		// context.
		assertSame(map, mapView().getContext());
	}

	@Test
	public void storedMarkersShowAndATapOpensOne() throws Exception {
		// Autocenter off with a stored moved position opens the map at 45, 9 whatever fixes
		// arrive.
		host.prefs().edit().putBoolean("map_autocenter", false).putInt("moved_latitude_e6", 45000000).putInt("moved_longitude_e6", 9000000).commit();
		DaoPoints dao = new DaoPoints(host.app);
		PointBean[] beans = new PointBean[10];
		for (int i = 0; i < 10; i++) {
			beans[i] = new PointBean();
			// the first two 40 pixels left and right of the centre at zoom 16, the others far away
			beans[i].setLatitudeE6(i < 2 ? 45000000 : 10000000);
			// Longitude offsets are (2i - 1) * 858 microdegrees: -858 for m0 and +858 for m1,
			// about 40 pixels each side at zoom 16. Ten markers fill the free limit tested below.
			beans[i].setLongitudeE6(9000000 + (i * 2 - 1) * 858);
			beans[i].setTitle("m" + i);
			beans[i].setNotes("");
			beans[i].setStatus(PointBean.STATUS_NORMAL);
			beans[i].setMarkerColor(i == 0 ? Color.RED : Color.BLUE);
			dao.insert(beans[i]);
		}
		dao.close();
		open();
		Bitmap shot = shot();
		// Red m0 lies left and blue m1 right; each check needs one channel at least 60 above the
		// other.
		assertTrue(Color.red(pixel(shot, -40, 0)) > Color.blue(pixel(shot, -40, 0)) + 60);
		assertTrue(Color.blue(pixel(shot, 40, 0)) > Color.red(pixel(shot, 40, 0)) + 60);

		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 40, 0, time);
		// A down and an up 50 ms apart on m1 count as a tap, which asks for an edit of that marker
		// with oper MOD and its id.
		touch(MotionEvent.ACTION_UP, 40, 0, time + 50);
		Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals("MOD", intent.getStringExtra("oper"));
		assertEquals(beans[1].getId().longValue(), intent.getLongExtra("id", -1));
		assertFalse(map.isFinishing());

		// the crosshair adds a marker where the map centre is
		click(R.id.btnAddMarker);
		// Add marker sends oper MAP with the centre in microdegrees.
		intent = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals("MAP", intent.getStringExtra("oper"));
		assertEquals(center()[0], intent.getIntExtra("latitude", 0));
		assertEquals(center()[1], intent.getIntExtra("longitude", 0));

		// the free version adds no eleventh marker
		BaseActivity.setLimitVersion(true);
		click(R.id.btnAddMarker);
		BaseActivity.setLimitVersion(false);
		assertEquals(null, shadowOf(map).getNextStartedActivityForResult());
		assertEquals("The free version keeps at most 10 markers", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pathReadsItsDistanceAndSurvivesLeavingAndSwitching() throws Exception {
		open();
		for (int i = 0; i < 3; i++) {
			// the map follows the fix: points about 1 km apart
			host.fix(45 + i * 0.009, 9, 100, 10, 0);
			// Autocenter brings the centre to each fix before Add point, so the three points make
			// two legs, 2 km in all.
			click(R.id.btnAddPoint);
		}
		assertEquals(2.0, km(R.id.tvPathDistance), 0.02);
		click(R.id.btnRemoveLast);
		// Remove last drops the third point, leaving one leg.
		assertEquals(1.0, km(R.id.tvPathDistance), 0.02);
		// the crosshair sits on the removed point
		assertEquals(1.0, km(R.id.tvCrosshairDistance), 0.02);
		// Zoom in takes the map from 16 to 17, which is checked as saved and restored after
		// reopening.
		click(R.id.btnZoomIn);

		host.controller(map).pause().stop().destroy();
		// The path survives destroying and reopening the screen, and then switching between Google
		// and osmdroid types.
		open();
		assertEquals(1.0, km(R.id.tvPathDistance), 0.02);
		assertEquals(17, host.prefs().getInt("zoom_level", 0));
		assertEquals(17, ((OMapView) mapView()).getZoomLevel());
		chooseType("GSAT");
		assertEquals(1.0, km(R.id.tvPathDistance), 0.02);
		chooseType("OCYC");
		assertEquals(1.0, km(R.id.tvPathDistance), 0.02);
		click(R.id.btnResetPath);
		// Reset empties the path, so the label reads 0.
		assertEquals(0, km(R.id.tvPathDistance), 0);
	}

	@Test
	public void scrollStopsFollowingTheFollowControlResumesItAndRotateTurnsToTheBearing() throws Exception {
		open();
		host.fix(45, 9, 100, 10, 0);
		// A tolerance of 3000 microdegrees is about 330 m.
		assertEquals(45000000, center()[0], 3000);
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 0, 0, time);
		// Five moves of 20 pixels, 500 ms apart, drag 100 pixels down in total.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 0, i * 20, time + i * 500);
		}
		touch(MotionEvent.ACTION_UP, 0, 100, time + 5000);
		int[] moved = center();
		// dragged 100 pixels down: about 170 m north
		assertEquals(45001500, moved[0], 200);
		// Dragging turns autocenter off, stores the moved centre and enables the follow button.
		assertFalse(host.prefs().getBoolean("map_autocenter", true));
		assertEquals(moved[0], host.prefs().getInt("moved_latitude_e6", 0));
		assertTrue(map.findViewById(R.id.btnAutocenter).isEnabled());

		host.fix(45.5, 9, 100, 10, 0);
		// With following off, a new fix leaves the centre where the drag put it.
		assertEquals(moved[0], center()[0]);
		// The follow button recentres on the last fix and keeps following the fixes after it.
		click(R.id.btnAutocenter);
		assertEquals(45500000, center()[0], 3000);
		host.fix(45.6, 9, 100, 10, 0);
		assertEquals(45600000, center()[0], 3000);

		// GPS bearing chosen in the settings
		ListPreference rotation = (ListPreference) host.open(SettingsActivity.class).findPreference("map_rotation");
		// setValueIndex writes map_rotation to the shared preferences, which Rotate reads when
		// clicked.
		rotation.setValueIndex(Arrays.asList(rotation.getEntries()).indexOf("GPS bearing"));
		click(R.id.btnRotate);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setBearing(90);
		shadowOf(host.locationManager).simulateLocation(location);
		host.idle();
		// A bearing of 90 turns the map by -90, so the heading points up.
		assertEquals(-90, ((OMapView) mapView()).getMapOrientation(), 0);
		// a network fix has no bearing: north up
		host.networkFix(45.6, 9);
		assertEquals(0, ((OMapView) mapView()).getMapOrientation(), 0);
	}

	@Test
	public void yandexTilesComeFromLowerDownByTheEllipsoidShift() throws Exception {
		// Only the tile row below the one at the centre of the spherical map is red.
		final int row = 297;
		// A solid red tile is returned only for row 298; every other tile is null, so those show
		// the loading grid.
		final Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		MapTileProviderBase provider = new MapTileProviderBase(TileSourceFactory.MAPNIK) {
			public Drawable getMapTile(MapTile tile) {
				return tile.getY() == row + 1 ? new BitmapDrawable(host.app.getResources(), red) : null;
			}

			public void detach() {
			}

			public int getMinimumZoomLevel() {
				return 0;
			}

			public int getMaximumZoomLevel() {
				return 18;
			}
		};
		host.prefs().edit().putInt("zoom_level", 10).commit();
		open();
		OMapView view = (OMapView) mapView();
		view.getOverlayManager().setTilesOverlay(new YandexTilesOverlay(provider, host.app));
		// The centre sits at y = row * 256 + 128, the middle of row 297 on the spherical map. A
		// shift of 242 gives 128 + 242 = 370 = 256 + 114.
		view.getController().setCenter(TileSystem.PixelXYToLatLong(140000, row * 256 + 128, 10, null));
		Bitmap shot = shot();
		// At 60 degrees north the ellipsoid puts the centre 242 pixels lower, 114 into the red row.
		assertEquals(Color.RED, pixel(shot, 0, 0));
		// 110 pixels up is still inside the 114 red pixels above the centre; 118 up crosses into
		// the row above.
		assertEquals(Color.RED, pixel(shot, 0, -110));
		assertTrue(pixel(shot, 0, -118) != Color.RED);
	}
}
