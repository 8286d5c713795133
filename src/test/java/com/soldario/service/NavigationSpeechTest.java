/*
 * open sets the speech language and speechinterval_preference 2, starts the service and completes
 * its text-to-speech init by hand. It then opens the navigation screen and gives a first fix. The
 * tests press buttons, advance time with idleFor and set the wall clock through the service's time
 * listener. They compare the visible texts and the joined spoken list.
 */
package com.soldario.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.soldario.gps.test.AppHost;
import com.soldario.gps.test.pro.R;
import com.soldario.gps.test.ui.NavigationActivity;
import com.soldario.gps.test.utilities.Util;
import com.soldario.speech.Speech;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Locale;

/**
 * A trip on the navigation screen: Start, Pause, Resume and Stop with fixes about 1 km apart, what
 * the screen shows and what the speech says, in English and in Italian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldario")
public class NavigationSpeechTest {
	@Rule
	public AppHost host = new AppHost();
	/**
	 * shown reads these in this order, so "Pause Stop" means those two buttons show and the others
	 * are hidden.
	 */
	private static final int[] BUTTONS = { R.id.btnStart, R.id.btnPause, R.id.btnResume, R.id.btnStop };
	private NavigationActivity screen;

	private void open(String language, Locale locale) {
		ShadowTextToSpeech.addLanguageAvailability(locale);
		host.pastFirstRun().prefs().edit().putString("speech_language", language).putString("speechinterval_preference", "2").commit();
		host.startService();
		// The service's TextToSpeech counts as ready only after the test reports SUCCESS to its
		// init listener.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		screen = host.open(NavigationActivity.class);
		host.fix(45, 9, 100, 5, 0);
	}

	private String said() {
		// The phrases are joined with "|" so one contains check covers every utterance of the
		// latest TextToSpeech instance.
		return String.join("|", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.idle();
	}

	/** The texts of the views that show, buttons included. */
	private String shown(int... ids) {
		String s = "";
		for (int id : ids) {
			TextView view = (TextView) screen.findViewById(id);
			// Hidden views add nothing, so the result lists only the texts on screen.
			s += view.getVisibility() == View.VISIBLE ? view.getText() + " " : "";
		}
		return s.trim();
	}

	/** The wall clock as CurrentTimeManager reports it, at a local time of day. */
	private void clock(int hour, int minute) {
		// Calls the service's time listener directly with a fixed local time, instead of waiting
		// for the clock.
		host.service.get().currentTimeChangeListener.onTimeChange(Util.toMillis(2024, 1, 1, hour, minute, 0));
	}

	@Test
	public void tripIsMonitoredShownAndSpoken() {
		open("en", Locale.UK);
		click(R.id.btnStart);
		assertEquals("Pause Stop", shown(BUTTONS));
		host.idleFor(Duration.ofMinutes(1));
		// 0.009 degrees north is about 1 km; 16.7 m/s × 3.6 = 60.1 km/h, shown as the maximum
		// speed.
		host.fix(45.009, 9, 100, 5, 16.7f);
		// speechinterval_preference 2: no summary after the first minute
		assertFalse(said().contains("Time:"));
		host.idleFor(Duration.ofMinutes(1));
		clock(10, 5);
		// 1.00 km in 2:00 gives the 60.0 km/h average, spoken as 1000 metres per minute.
		assertEquals("2:00 1.00 km 60.1 km/h 60.0 km/h", shown(R.id.tvElapsedTime, R.id.tvDistance, R.id.umDistance, R.id.tvMaxSpeed, R.id.umMaxSpeed, R.id.tvAverageSpeed, R.id.umAverageSpeed));

		click(R.id.btnPause);
		assertEquals("Resume Stop", shown(BUTTONS));
		// The paused minute is not counted: the elapsed time ends at 3:00 for three running
		// minutes, and 2 km in 3 minutes gives 40.0 km/h.
		host.idleFor(Duration.ofMinutes(1));
		click(R.id.btnResume);
		host.idleFor(Duration.ofMinutes(1));
		host.fix(45.018, 9, 100, 5, 16.7f);
		click(R.id.btnStop);
		assertEquals("Start", shown(BUTTONS));
		assertEquals("3:00 2.00 km 40.0 km/h", shown(R.id.tvElapsedTime, R.id.tvDistance, R.id.umDistance, R.id.tvAverageSpeed, R.id.umAverageSpeed));

		for (String phrase : new String[] { "Monitoring started", "Time: 2 minutes. Distance: 1.00 kilometres. Average speed: 1000 metres per minute equal to 60.0 kilometres per hour.",
				"It's five past ten", "Monitoring paused", "Monitoring resumed", "Monitoring stopped" }) {
			assertTrue(said(), said().contains(phrase));
		}

		// with the current time turned off, Speech says no time
		Speech speech = new Speech(host.app, null, "en");
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		speech.setCurrentTimeEnabled(false);
		speech.sayCurrentTime(Util.toMillis(2024, 1, 1, 10, 10, 0));
		assertEquals("", said());
	}

	@Test
	public void italianWordsAndSpeakerOff() {
		open("it", Locale.ITALY);
		click(R.id.btnStart);
		// 10:40 is spoken as twenty to eleven and 14:00 on the hour, in Italian.
		clock(10, 40);
		clock(14, 0);
		// Turning the speaker off silences the later Stop phrase and stores speaker as false.
		click(R.id.tbSpeaker);
		click(R.id.btnStop);
		for (String phrase : new String[] { "Monitoraggio avviato", "Sono le undici meno venti", "Sono le quattordici in punto" }) {
			assertTrue(said(), said().contains(phrase));
		}
		assertFalse(said().contains("Monitoraggio terminato"));
		assertFalse(host.prefs().getBoolean("speaker", true));
	}
}
