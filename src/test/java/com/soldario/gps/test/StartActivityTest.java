/*
 * Checks where StartActivity sends the user. Before any main screen has been opened it starts
 * SkyActivity and finishes itself. Once a main screen has been opened past the first run, that
 * screen is stored under Prefs.LAST_PAGE, and the next start opens it instead.
 */
package com.soldario.gps.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soldario.gps.test.common.Prefs;
import com.soldario.gps.test.ui.MarkerActivity;
import com.soldario.gps.test.ui.SkyActivity;
import com.soldario.gps.test.ui.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void opensTheLastPageOrTheSkyAndFinishes() {
		Activity start = host.open(StartActivity.class);
		// The first open comes before pastFirstRun and before any main screen was shown, so the
		// sky screen is the default.
		assertEquals(SkyActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		// a main screen records itself as the last page, and the next start opens it
		host.pastFirstRun().startService();
		host.open(MarkerActivity.class);
		assertEquals(Prefs.LAST_PAGE_MARKER, host.prefs().getInt(Prefs.LAST_PAGE, -1));
		start = host.open(StartActivity.class);
		assertEquals(MarkerActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
