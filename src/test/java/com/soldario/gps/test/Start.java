package com.soldario.gps.test;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app as Android does when its icon is tapped (run it with mvn -q test -Dtest=Start):
 * the launcher from the manifest, GpsService created, started and bound, then each screen that a
 * screen starts. It prints the screen that shows and writes its screenshot to target/screen.png.
 * A driver, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
		ResolveInfo launcher = host.app.getPackageManager().queryIntentActivities(main, 0).get(0);

		host.startService();
		Activity shown = host.open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), new Intent(main).setClassName(host.app, launcher.activityInfo.name));
		for (Activity next = host.follow(shown); next != null; next = host.follow(shown)) {
			if (!shown.isFinishing()) {
				host.controller(shown).pause();
			}
			shown = next;
		}
		host.idleFor(Duration.ofSeconds(3));

		System.out.println("Showing: " + shown.getClass().getSimpleName());
		host.screenshot(shown, "target/screen.png");
	}
}
