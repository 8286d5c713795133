package com.soldario.gps.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldario.service.GpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does when its icon is tapped (run it with mvn -q test -Dtest=Start):
 * the launcher from the manifest, GpsService created, started and bound, then each screen that a
 * screen starts. It prints the screen that shows and writes its screenshot to target/screen.png.
 * A driver, not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);

		Intent serviceIntent = new Intent(app, GpsService.class);
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, serviceIntent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class), service.get().onBind(serviceIntent));

		ActivityController<? extends Activity> screen = null;
		while (intent != null) {
			if (screen != null) {
				screen.pause();
			}
			Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(next, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(screen.get()).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				intent = shadowOf(screen.get()).getNextStartedActivity();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity shown = screen.get();
		System.out.println("Showing: " + shown.getClass().getSimpleName());
		View decor = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
