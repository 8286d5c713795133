/*
 * Drives the marker list and the add/edit screen together, as a user would: a fix is fed, the add
 * button tapped, AddMarkerActivity opened from the intent the list started, fields typed and OK
 * pressed, and the saved result handed back to the paused list. The tests check the list rows, the
 * rows stored in the database, the UTM display, default titles, editing and deleting, and the
 * refusals without a fix and past the free limit. All screens and the service are opened through
 * AppHost, which tears them down after each test.
 */
package com.soldario.gps.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.db.MyDatabase;
import com.soldario.gps.test.db.beans.PointBean;
import com.soldario.gps.test.db.dao.DaoPoints;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.AddMarkerActivity;
import com.soldario.gps.test.ui.BaseActivity;
import com.soldario.gps.test.ui.MarkerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MarkerActivityTest {
	@Rule
	public AppHost host = new AppHost();
	private MarkerActivity screen;

	@Before
	public void open() {
		host.pastFirstRun().startService();
		screen = host.open(MarkerActivity.class);
	}

	/** Taps add (or an edit) and opens AddMarkerActivity over the paused list. */
	private AddMarkerActivity add() {
		screen.findViewById(R.id.btnAddMarker).performClick();
		return follow();
	}

	private AddMarkerActivity follow() {
		// The list is paused first, as Android pauses it while the add screen is in front; ok()
		// resumes it afterwards.
		host.controller(screen).pause();
		return (AddMarkerActivity) host.follow(screen);
	}

	private void type(AddMarkerActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** OK, the save task run to its end, and the result handed back to the list. */
	private void ok(AddMarkerActivity a) throws Exception {
		a.findViewById(R.id.buttonOk).performClick();
		FutureTask<Void> saved = new FutureTask<>(() -> null);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this empty task has
		// finished, the save task queued by the OK click has finished too; the idle then runs what
		// it posted to the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(saved);
		saved.get();
		host.idle();
		assertTrue(a.isFinishing());
		// The result is handed over by hand, with the request intent and the result code and data
		// that the add screen set before finishing.
		shadowOf(screen).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		host.controller(screen).resume();
		host.idle();
	}

	private void add(double lat, double lon, String title, String notes, int flag) throws Exception {
		host.fix(lat, lon, 120, 5, 0);
		AddMarkerActivity a = add();
		type(a, R.id.marker_title, title);
		type(a, R.id.marker_notes, notes);
		// Flags 0 to 4 sit in the first row and 5 to 9 in the second, each as a group whose first
		// child takes the click; flag 6, for example, is the second group of the second row.
		ViewGroup flags = a.findViewById(flag < 5 ? R.id.flagImages1 : R.id.flagImages2);
		((ViewGroup) flags.getChildAt(flag % 5)).getChildAt(0).performClick();
		ok(a);
	}

	private View row(int i) {
		return ((ListView) screen.findViewById(R.id.lvPoints)).getChildAt(i);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void twoMarkersShowInTheListWithUtmWhenChosen() throws Exception {
		add(45.5, 9.25, "Alpha", "north gate", 2);
		add(-33.75, -70.5, "Beta", "south", 6);
		assertFalse(screen.isFinishing());
		ListView list = screen.findViewById(R.id.lvPoints);
		assertEquals(2, list.getCount());
		assertEquals("Alpha", text(row(0), R.id.title));
		assertEquals("north gate", text(row(0), R.id.notes));
		// 45.5° is 45° and 0.5 × 60 = 30 minutes, shown with four decimals of minutes.
		assertEquals("45°30.0000'N", text(row(0), R.id.latitude));
		assertEquals("Beta", text(row(1), R.id.title));
		assertEquals("33°45.0000'S", text(row(1), R.id.latitude));
		// The flag index chosen in add() picks the marker colour from Prefs.oldColors.
		assertEquals(Prefs.oldColors[2], (int) ((PointBean) list.getItemAtPosition(0)).getMarkerColor());
		assertEquals(Prefs.oldColors[6], (int) ((PointBean) list.getItemAtPosition(1)).getMarkerColor());
		// connect() opens the same database again
		MyDatabase db = new MyDatabase(screen);
		db.connect();
		assertEquals(2, DatabaseUtils.queryNumEntries(db.getDb(), DaoPoints.TABLE_NAME));
		db.close();

		host.prefs().edit().putString("coordinates_units_preference", "UTM").commit();
		// A new list screen is opened so that it reads the changed units preference.
		screen = host.open(MarkerActivity.class);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.rowUtm).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.rowLatLon).getVisibility());
		// Longitude 9.25° falls in UTM zone 32 (6°E to 12°E) and latitude 45.5° in band T (40°N to
		// 48°N).
		assertTrue(text(row(0), R.id.utm).startsWith("32T "));
	}

	@Test
	public void defaultTitlesCountUpAndAnEmptyTitleIsRefused() throws Exception {
		host.fix(45.5, 9.25, 120, 5, 0);
		AddMarkerActivity a = add();
		// The default title counts markers: # 1 for the first, # 2 once one is saved.
		assertEquals("# 1", text(a.getWindow().getDecorView(), R.id.marker_title));
		ok(a);
		a = add();
		assertEquals("# 2", text(a.getWindow().getDecorView(), R.id.marker_title));
		type(a, R.id.marker_title, "   ");
		a.findViewById(R.id.buttonOk).performClick();
		assertEquals(a.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The refused second marker is not counted, so the counter stays at 1.
		assertEquals(1, host.prefs().getInt("marker_counter", 0));
	}

	@Test
	public void editChangesATitleAndDeleteRemovesOne() throws Exception {
		add(45.5, 9.25, "Alpha", "", 0);
		add(46.5, 9.75, "Beta", "", 1);
		row(0).performLongClick();
		// Item 0 of the long-click dialog edits the row; item 1, used below, deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddMarkerActivity a = follow();
		type(a, R.id.marker_title, "Gamma");
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.flagImages1)).getChildAt(3)).getChildAt(0).performClick();
		// turned while editing: the typed title and the chosen colour stay
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		host.controller(a).configurationChange(landscape);
		ok(a);
		// After the edit, Alpha, now titled Gamma, is listed after Beta.
		assertEquals("Beta", text(row(0), R.id.title));
		assertEquals("Gamma", text(row(1), R.id.title));
		assertEquals(Prefs.oldColors[3], (int) ((PointBean) ((ListView) screen.findViewById(R.id.lvPoints)).getItemAtPosition(1)).getMarkerColor());

		row(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.idle();
		assertEquals(1, ((ListView) screen.findViewById(R.id.lvPoints)).getCount());
		assertEquals("Gamma", text(row(0), R.id.title));
	}

	@Test
	public void addIsRefusedWithoutAFixAndPastTheFreeLimit() {
		screen.findViewById(R.id.btnAddMarker).performClick();
		assertEquals(screen.getString(R.string.marker_no_fix), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		DaoPoints dao = new DaoPoints(screen);
		// Ten markers are written straight to the table; the refusal below names that count of 10.
		for (int i = 0; i < 10; i++) {
			PointBean b = new PointBean();
			b.setTitle("p" + i);
			b.setStatus("N");
			dao.insert(b);
		}
		dao.close();
		host.fix(45.5, 9.25, 120, 5, 0);
		// Opened again after the inserts and the fix, so the new list holds the ten rows and
		// adding has a fix to use.
		screen = host.open(MarkerActivity.class);
		// A static switch: it is turned off again below, so the last click, with the same ten
		// markers, starts the add screen.
		BaseActivity.setLimitVersion(true);
		screen.findViewById(R.id.btnAddMarker).performClick();
		assertEquals(screen.getString(R.string.marker_limit, 10), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		BaseActivity.setLimitVersion(false);
		screen.findViewById(R.id.btnAddMarker).performClick();
		assertNotNull(shadowOf(screen).getNextStartedActivity());
	}
}
