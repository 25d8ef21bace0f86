/*
 * Changes prayer-time settings through the settings screens with the helpers from
 * SettingsScreensTest. It then checks the values stored in AppManager and how they change freshly
 * built PrayerTimingsActivity screens. timingsTab keeps one controller at a time and pauses the
 * previous one, and the @After pause stops the last, so no minute timer outlives its test.
 */
package com.calmeno.prayontime;

import static com.calmeno.prayontime.SettingsScreensTest.open;
import static com.calmeno.prayontime.SettingsScreensTest.opens;
import static com.calmeno.prayontime.SettingsScreensTest.pick;
import static com.calmeno.prayontime.SettingsScreensTest.press;
import static com.calmeno.prayontime.SettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmeno.prayontime.activities.PrayerTimingsActivity;
import com.calmeno.prayontime.activities.settings.AdjustPrayerTimesActivity;
import com.calmeno.prayontime.activities.settings.PrayerTimesSettingsActivity;
import com.calmeno.prayontime.managers.AppManager;
import com.galnoto.prayontime.qibla.direction.R;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Prayer times settings and their effect on the timings tab. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesSettingsTest {

	private final AppManager app = TestData.appManager();
	private ActivityController<PrayerTimingsActivity> timings;

	@Before
	public void storeCity() {
		// Makkah gives the timings tab a location to compute from.
		TestData.storeCity("Saudi Arabia", "Makkah");
	}

	@After
	public void stopTheMinuteTimer() {
		// Tests that never open the timings tab leave timings null.
		if (timings != null)
			timings.pause();
	}

	/** Opens the timings tab afresh, as the tab does on resume. */
	private PrayerTimingsActivity timingsTab() {
		if (timings != null)
			timings.pause();
		// A new build recomputes the times from the current settings, as a resume of the tab
		// would.
		timings = Robolectric.buildActivity(PrayerTimingsActivity.class).setup();
		return timings.get();
	}

	private static String text(PrayerTimingsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void defaultLocksAndResetsMethodAndJuristic() {
		PrayerTimesSettingsActivity settings = open(PrayerTimesSettingsActivity.class);
		// While the default setting is on, the method and juristic rows open nothing.
		assertFalse(opens(settings, 2));
		assertFalse(opens(settings, 3));
		PrayerTimingsActivity before = timingsTab();
		String fajr = text(before, R.id.tv_fajar), asr = text(before, R.id.tv_asr);

		tap(settings, 1);
		assertFalse(app.isDefaultPrayerTimesSettings());
		assertTrue(opens(settings, 2));
		pick(6); // Tehran
		assertTrue(opens(settings, 3));
		pick(1); // Hanafi
		// Method 6 and juristic 1 are stored as soon as they are picked, and the rebuilt tab shows
		// different Fajr and Asr times.
		assertEquals(6, app.getCalcMethod());
		assertEquals(1, app.getJuristic());
		PrayerTimingsActivity after = timingsTab();
		assertNotEquals(fajr, text(after, R.id.tv_fajar));
		assertNotEquals(asr, text(after, R.id.tv_asr));

		// Switching the default back on resets the method to 4 and the juristic setting to 0, not
		// to the earlier picks.
		tap(settings, 1);
		assertTrue(app.isDefaultPrayerTimesSettings());
		assertEquals(4, app.getCalcMethod());
		assertEquals(0, app.getJuristic());
	}

	@Test
	public void adjustmentDialogStoresTheSeekBarOnlyWhileActivated() {
		AdjustPrayerTimesActivity adjust = open(AdjustPrayerTimesActivity.class);
		// The Isha row stays closed until adjustments are activated.
		assertFalse(opens(adjust, 7));
		tap(adjust, 1);
		assertTrue(app.isActivatePrayerTimesAdjustmentSettings());

		assertTrue(opens(adjust, 7)); // Isha
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		// The seek bar spans 0 to 240 with 120 as no offset, the same 120-based value PrayTime
		// reads.
		assertEquals(240, seekBar.getMax());
		assertEquals(120, seekBar.getProgress());
		seekBar.setProgress(90);
		// The minus button takes one off the progress, so 90 becomes 89, and the value is stored
		// only when the positive button is pressed.
		dialog.findViewById(R.id.button_minus).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(89, app.getPrayerAdjustTime("Isha AdjustTime"));
		// Only the edited prayer changes; Fajr keeps the neutral 120.
		assertEquals(120, app.getPrayerAdjustTime("Fajar AdjustTime"));
	}

	@Test
	public void hijriOffsetMovesTheTimingsHijriDate() {
		PrayerTimesSettingsActivity settings = open(PrayerTimesSettingsActivity.class);
		assertTrue(opens(settings, 5));
		pick(4); // "+1"
		// The "+1" entry is index 4, and the index itself is what gets stored.
		assertEquals(4, app.getHijriCalendarSettings());
		PrayerTimingsActivity screen = timingsTab();
		assertEquals(hijri(1), text(screen, R.id.dateHijriTextView));
		// Other days keep the offset.
		screen.onNextArrowClicked(null);
		assertEquals(hijri(2), text(screen, R.id.dateHijriTextView));
		screen.onPreviousArrowClicked(null);
		assertEquals(hijri(1), text(screen, R.id.dateHijriTextView));
	}

	/** The Hijri date of today plus days as the timings screen writes it. */
	private String hijri(int days) {
		// Joda's IslamicChronology gives today's date in the Hijri calendar, and the setting's
		// offset is passed in as days.
		DateTime date = new DateTime(IslamicChronology.getInstance()).plusDays(days);
		String[] months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.islamic_months);
		// Joda months start at 1, while the islamic_months array starts at 0.
		return date.getDayOfMonth() + " " + months[date.getMonthOfYear() - 1] + " " + date.getYear();
	}
}
