/*
 * Robolectric tests of the prayer timings screen. Each test stores Makkah through TestData, builds
 * the activity and compares its six time rows, date line and highlighted row with PrayTime results
 * computed from the same stored settings. The helpers read each row as a "Name\nTime" string so it
 * lines up with what expected builds, and minutes turns that string into minutes since midnight
 * for the daylight-saving check. The controller field keeps the running screen so the After method
 * can pause it and stop its minute timer before the next test.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calmeno.prayontime.activities.PrayerTimingsActivity;
import com.calmeno.prayontime.activities.settings.SettingsActivity;
import com.calmeno.prayontime.custom.views.IndentView;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.utils.PrayTime;
import com.galnoto.prayontime.qibla.direction.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The prayer timings screen. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimingsTest {

	/**
	 * Row ids in display order, Fajr through Isha. rows, the daylight-saving loop and the list
	 * equality with expected all index by this order, so it must match the order getPrayerTimes
	 * returns.
	 */
	private static final int[] ROWS = { R.id.tv_fajar, R.id.tv_sunrise, R.id.tv_dhuhar, R.id.tv_asr, R.id.tv_magrib,
			R.id.tv_isha };
	/**
	 * Set by start and replaced in showsTodaysTimesAndBrowsesDays. It stays null if a test never
	 * starts the screen, hence the null check in the After method.
	 */
	private ActivityController<PrayerTimingsActivity> controller;

	@After
	public void stopTheMinuteTimer() {
		if (controller != null)
			controller.pause();
	}

	/**
	 * The city is stored before the build, so setup already finds a selected location when the
	 * screen is created and resumed.
	 */
	private PrayerTimingsActivity start() {
		TestData.storeCity("Saudi Arabia", "Makkah");
		controller = Robolectric.buildActivity(PrayerTimingsActivity.class).setup();
		return controller.get();
	}

	/**
	 * Reads each row's full text, name and time joined by a newline, in ROWS order.
	 */
	private static List<String> rows(PrayerTimingsActivity screen) {
		List<String> rows = new ArrayList<String>();
		for (int id : ROWS)
			rows.add(((TextView) screen.findViewById(id)).getText().toString());
		return rows;
	}

	/** The rows PrayTime gives for today plus days, with the screen's own settings. */
	private static List<String> expected(PrayerTimingsActivity screen, int days) {
		// The offset counts from the current date, so 0 is today and 1 is tomorrow, matching one
		// click of the next arrow.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		List<String> rows = new ArrayList<String>();
		// Each PrayerTime becomes "Name\nTime", the same shape rows returns, so the two lists can
		// be compared with equals.
		for (PrayerTime time : new PrayTime(screen).getPrayerTimes(date, new AppManager(screen)))
			rows.add(time.getPrayerName() + "\n" + time.getPrayerTime());
		return rows;
	}

	private static int highlighted(PrayerTimingsActivity screen) {
		// The highlight views are in the same order as ROWS, so the returned index names the same
		// prayer as a row index.
		int[] selected = { R.id.rl_fajar_selected, R.id.rl_sunrise_selected, R.id.rl_dhuhar_selected,
				R.id.rl_asr_selected, R.id.rl_magrib_selected, R.id.rl_isha_selected };
		for (int i = 0; i < selected.length; i++)
			if (screen.findViewById(selected[i]).getVisibility() == View.VISIBLE)
				return i;
		// Returns -1 when no highlight view is visible.
		return -1;
	}

	private static String date(PrayerTimingsActivity screen) {
		return ((TextView) screen.findViewById(R.id.dateTextView)).getText().toString();
	}

	@Test
	public void showsTodaysTimesAndBrowsesDays() {
		PrayerTimingsActivity screen = start();
		List<String> today = expected(screen, 0);
		assertEquals(today, rows(screen));
		assertEquals("Makkah, Saudi Arabia", ((TextView) screen.findViewById(R.id.locationTextView)).getText().toString());
		String todaysDate = date(screen);

		// The click handler is called directly with a null view; only its effect on the date line
		// and the rows is checked.
		screen.onNextArrowClicked(null);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The date line is expected in the "EEEE dd MMMM, yyyy" pattern of the default locale, one
		// calendar day after today.
		assertEquals(new SimpleDateFormat("EEEE dd MMMM, yyyy").format(tomorrow.getTime()), date(screen));
		assertEquals(expected(screen, 1), rows(screen));

		screen.onPreviousArrowClicked(null);
		assertEquals(todaysDate, date(screen));
		assertEquals(today, rows(screen));
		// Back on today, the prayer highlighted is the one a fresh screen's minute tick highlights.
		int highlight = highlighted(screen);
		// Pausing stops the first screen's minute timer before controller is pointed at a second
		// screen, so the After method then pauses the second one.
		controller.pause();
		controller = Robolectric.buildActivity(PrayerTimingsActivity.class).setup();
		// notify with "UPDATE_VIEWS" triggers the update the minute tick performs. Idling the main
		// looper lets any work it posted finish before the highlight is read.
		controller.get().notify(null, "UPDATE_VIEWS");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(highlighted(controller.get()), highlight);
	}

	@Test
	public void daylightSavingMovesEveryTimeAnHourLater() throws Exception {
		PrayerTimingsActivity screen = start();
		List<String> before = rows(screen);
		// Reads the static updateTimer field of the class before the click, so the check below is
		// on the timer that was ticking until then.
		Timer ticking = TestData.timer(PrayerTimingsActivity.class, "updateTimer");
		screen.onDayLightSavingButtonClicked(null);
		// The minute timer is restarted, and the one that ticked before is stopped.
		assertTrue(TestData.isCancelled(ticking));
		// The flag is read back through a fresh AppManager, so it must have been stored and not
		// only kept on the screen.
		assertTrue(TestData.appManager().isDaylightSaving());
		assertTrue(screen.findViewById(R.id.iv_sun).isSelected());
		List<String> after = rows(screen);
		// Each of the six times must be exactly 60 minutes later. For example, "Fajr\n04:50 AM"
		// gives 290, so after the click that row must read 05:50 AM, which gives 350.
		for (int i = 0; i < ROWS.length; i++)
			assertEquals(minutes(before.get(i)) + 60, minutes(after.get(i)));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void indentPeaksAtTheScreensMiddleAtAnyDensity() {
		// Under the xxhdpi qualifier the display metrics differ from the default. The indent at
		// half the screen height must still be 300, within 0.01.
		IndentView view = new IndentView(start());
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		assertEquals(300f, view.getIndent(metrics.heightPixels / 2f), 0.01f);
	}

	/** Minutes since midnight of a row "Name\nhh:mm AM". */
	private static int minutes(String row) {
		// Takes the text after the newline, a "hh:mm AM" or "hh:mm PM" string with the two-digit
		// hour and minutes at fixed offsets.
		String time = row.substring(row.indexOf('\n') + 1);
		// The modulo maps hour 12 to 0 and PM then adds 12. So "12:15 AM" is hour 0, "12:15 PM" is
		// hour 12 and "03:40 PM" is hour 15.
		int hour = Integer.parseInt(time.substring(0, 2)) % 12 + (time.endsWith("PM") ? 12 : 0);
		// For "03:40 PM" this gives 15 * 60 + 40 = 940.
		return hour * 60 + Integer.parseInt(time.substring(3, 5));
	}

	@Test
	public void settingsOpensAndBackAsksBeforeExiting() {
		PrayerTimingsActivity screen = start();
		// Robolectric records the started activity instead of running it, so the timings screen
		// stays in front for the Back check.
		screen.onSettingsClicked(null);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Back only opens a confirmation dialog, and the screen keeps running until that dialog's
		// OK button is clicked.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing() && !screen.isFinishing());
		exit.findViewById(R.id.okButton).performClick();
		assertTrue(screen.isFinishing());
	}
}
