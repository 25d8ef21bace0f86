/*
 * Stores a place and a calculation method in AppManager, then asks PrayTime for that date's six
 * times as formatted strings and compares them with fixed lists. Each test varies one rule: the
 * method, the juristic setting, the manual adjustments, or daylight saving at a high latitude.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertEquals;

import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.models.UserLocation;
import com.calmeno.prayontime.utils.PrayTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PrayTime's rules (method angles, juristic, adjustments, daylight saving, high
 * latitude) against reference times computed independently (NOAA-based).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {

	private final AppManager appManager = TestData.appManager();

	/** Stores the place and method as the settings screens do, then lists the six times. */
	private List<String> times(double lat, double lng, double timeZone, int method, int year, int month, int day) {
		UserLocation location = new UserLocation();
		location.setCityName("City");
		location.setCountryName("Country");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTimeZone(timeZone);
		appManager.setSelectedLocation(location);
		appManager.setCalcMethod(method);
		List<String> times = new ArrayList<String>();
		for (PrayerTime time : new PrayTime(RuntimeEnvironment.getApplication())
				.getPrayerTimes(new GregorianCalendar(year, month - 1, day), appManager))
			times.add(time.getPrayerTime());
		return times;
	}

	/**
	 * In the Umm al-Qura case Isha at 08:02 PM is exactly Maghrib at 06:32 PM plus 90 minutes.
	 */
	@Test
	public void methodsSetFajrMaghribAndIsha() {
		// Umm al-Qura: Isha 90 minutes after Maghrib.
		assertEquals(Arrays.asList("05:08 AM", "06:25 AM", "12:28 PM", "03:53 PM", "06:32 PM", "08:02 PM"),
				times(21.4225, 39.8262, 3, 4, 2024, 3, 20));
		// Egyptian: Isha by its angle, Maghrib at sunset.
		assertEquals(Arrays.asList("04:32 AM", "05:59 AM", "12:02 PM", "03:30 PM", "06:07 PM", "07:24 PM"),
				times(30.0444, 31.2357, 2, 5, 2024, 3, 20));
		// Tehran: Maghrib by an angle too, in a half-hour time zone.
		assertEquals(Arrays.asList("04:44 AM", "06:08 AM", "12:12 PM", "03:39 PM", "06:34 PM", "07:22 PM"),
				times(35.6892, 51.3890, 3.5, 6, 2024, 3, 20));
	}

	@Test
	public void hanafiAsrIsLater() {
		// With juristic set to 1, Asr in Karachi comes at 05:02 PM.
		appManager.setJuristic(1);
		assertEquals(Arrays.asList("05:20 AM", "06:36 AM", "12:39 PM", "05:02 PM", "06:43 PM", "07:59 PM"),
				times(24.8607, 67.0011, 5, 1, 2024, 3, 20));
	}

	@Test
	public void adjustmentsApplyOnlyWhenActivated() {
		String[] keys = { "Fajar AdjustTime", "Sun Rise AdjustTime", "Dhuhar AdjustTime", "Asr AdjustTime",
				"Maghrib AdjustTime", "Isha AdjustTime" };
		int[] minutes = { 10, -5, 120, -120, 3, 1 };
		for (int i = 0; i < keys.length; i++)
			appManager.setPrayerTimeAdjust(keys[i], 120 + minutes[i]);
		List<String> plain = Arrays.asList("05:08 AM", "06:25 AM", "12:28 PM", "03:53 PM", "06:32 PM", "08:02 PM");
		// Stored adjustments have no effect until the activation setting is switched on.
		assertEquals(plain, times(21.4225, 39.8262, 3, 4, 2024, 3, 20));

		appManager.setActivatePrayerTimesAdjustmentSettings(true);
		// Dhuhr moves two hours later and Asr two hours earlier, so the adjusted Asr falls before
		// Dhuhr; the times are not reordered.
		assertEquals(Arrays.asList("05:18 AM", "06:20 AM", "02:28 PM", "01:53 PM", "06:35 PM", "08:03 PM"),
				times(21.4225, 39.8262, 3, 4, 2024, 3, 20));
	}

	@Test
	public void daylightSavingAndHighLatitudeNightFraction() {
		// London at midsummer: the sun never reaches 18° or 17° below the horizon.
		appManager.setDaylightSaving(true);
		assertEquals(Arrays.asList("02:31 AM", "04:43 AM", "01:02 PM", "05:25 PM", "09:22 PM", "11:27 PM"),
				times(51.5074, -0.1278, 0, 3, 2024, 6, 21));
	}
}
