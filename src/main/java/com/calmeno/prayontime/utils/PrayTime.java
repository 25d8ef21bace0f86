/*
 * Computes a day's six listed prayer times for the stored location, then turns each into a 12-hour
 * label and a DateTime. getPrayerTimes loads latitude, longitude, zone and the date's Julian day
 * into fields. computeTimes, timeAtAltitude, solarNoon and sunPosition all read those fields, so
 * they give meaningful results only after getPrayerTimes has set them, and two calls running at
 * once on one instance would overwrite each other's fields. Rough guesses are refined twice
 * through computeTimes. Daylight saving and per-prayer adjustments are then added in whole
 * minutes, and the result wraps to a clock time on the requested date.
 */
package com.calmeno.prayontime.utils;

import android.content.Context;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.models.UserLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Computes a day's prayer times for the selected location from the sun's position (low-precision
 * solar formulas, good to well under a minute), in the location's own time zone.
 */
public class PrayTime {

	/**
	 * Rows follow calc_methods_array: Fajr angle, Maghrib angle (0 = sunset), Isha angle, Isha
	 * minutes after Maghrib (used instead of the angle when above 0).
	 */
	private static final double[][] METHODS = {
			{ 16, 4, 14, 0 }, // Jafari
			{ 18, 0, 18, 0 }, // Karachi
			{ 15, 0, 15, 0 }, // ISNA
			{ 18, 0, 17, 0 }, // MWL
			{ 18.5, 0, 0, 90 }, // Umm al-Qura
			{ 19.5, 0, 17.5, 0 }, // Egyptian
			{ 17.7, 4.5, 14, 0 } // Tehran
	};
	/**
	 * A stored method index outside METHODS falls back to this row, the Umm al-Qura row.
	 */
	private static final int DEFAULT_METHOD = 4;

	/**
	 * Altitude of the sun's centre at sunrise and sunset: refraction plus its radius, at sea
	 * level (the stored altitude is not used).
	 */
	private static final double SUNRISE_ALTITUDE = -0.833;

	/**
	 * Adjustment keys in list order; the stored value is minutes plus 120.
	 */
	private static final String[] ADJUST_KEYS = { "Fajar AdjustTime", "Sun Rise AdjustTime",
			"Dhuhar AdjustTime", "Asr AdjustTime", "Maghrib AdjustTime", "Isha AdjustTime" };

	private final Context context;
	/**
	 * Set anew by every getPrayerTimes call. julianDay is 0h UT of the requested date, and
	 * sunPosition adds the clock hour minus timeZone to it.
	 */
	private double latitude, longitude, timeZone, julianDay;

	public PrayTime(Context context) {
		this.context = context;
	}

	/**
	 * Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha for the calendar's date. A time pushed past
	 * midnight by settings or by high latitude wraps to its clock time on the same date.
	 */
	public ArrayList<PrayerTime> getPrayerTimes(Calendar date, AppManager appManager) {
		UserLocation location = appManager.getSelectedLocation();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		timeZone = location.getTimeZone();
		// Calendar.MONTH counts from 0, while julianDay expects 1 to 12.
		int year = date.get(Calendar.YEAR), month = date.get(Calendar.MONTH) + 1, day = date.get(Calendar.DAY_OF_MONTH);
		julianDay = julianDay(year, month, day);

		int method = appManager.getCalcMethod();
		double[] params = METHODS[method < 0 || method >= METHODS.length ? DEFAULT_METHOD : method];
		// Juristic setting 1 doubles the shadow factor used for Asr, which makes Asr later. Any
		// other value uses factor 1.
		double asrFactor = appManager.getJuristic() == 1 ? 2 : 1;

		// Each pass takes the sun's position at the previous pass's times; two are plenty.
		double[] times = { 5, 6, 12, 13, 18, 18, 18 };
		for (int pass = 0; pass < 2; pass++) {
			times = computeTimes(times, params, asrFactor);
		}

		int[] names = { R.string.fajar, R.string.shrooq, R.string.zuhur, R.string.asar, R.string.maghrib, R.string.isha };
		// computeTimes also returns sunset at index 4, which is not listed.
		int[] timeIndexes = { 0, 1, 2, 3, 5, 6 };
		boolean adjust = appManager.isActivatePrayerTimesAdjustmentSettings();
		int daylightMinutes = appManager.isDaylightSaving() ? 60 : 0;
		ArrayList<PrayerTime> prayerTimes = new ArrayList<PrayerTime>();
		for (int i = 0; i < names.length; i++) {
			// ADJUST_KEYS is indexed by list position i, so it lines up with names rather than
			// timeIndexes. Example: 15.5 h gives 930 min, daylight saving adds 60 for 990, and a
			// stored adjustment of 125 adds 5 for 995, which is 16:35.
			long minutes = Math.round(times[timeIndexes[i]] * 60) + daylightMinutes
					+ (adjust ? appManager.getPrayerAdjustTime(ADJUST_KEYS[i]) - 120 : 0);
			// Java's % keeps the sign of a negative input, so 1440 is added and the modulus taken
			// again. Example: -10 becomes 1430, which is 23:50.
			int clock = (int) (((minutes % 1440) + 1440) % 1440);
			int hour = clock / 60, minute = clock % 60;
			// Hour 0 shows as 12 AM and hour 12 as 12 PM. Locale.US keeps the digits ASCII.
			String text = String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
			prayerTimes.add(new PrayerTime(context.getString(names[i]), text, highlightTime(year, month, day, hour, minute)));
		}
		return prayerTimes;
	}

	/**
	 * Returns { Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha } in clock hours of the location's
	 * zone, each from the sun's position at its guess in guesses.
	 */
	private double[] computeTimes(double[] guesses, double[] params, double asrFactor) {
		double[] t = new double[7];
		t[1] = timeAtAltitude(SUNRISE_ALTITUDE, guesses[1], true, true);
		t[2] = solarNoon(guesses[2]);
		double declination = sunPosition(guesses[3])[0];
		// Asr is when the sun's altitude h satisfies cot h = factor + tan|lat - decl|. Example:
		// with latitude equal to declination and factor 1, cot h = 1, so h = 45°.
		double asrAltitude = Math.toDegrees(Math.atan(1 / (asrFactor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
		t[3] = timeAtAltitude(asrAltitude, guesses[3], false, true);
		t[4] = timeAtAltitude(SUNRISE_ALTITUDE, guesses[4], false, true);
		// High latitudes: when the sun never gets as low as an angle, that time is set angle/60 of
		// the night (sunset to sunrise) before sunrise or after sunset.
		double night = 24 - (t[4] - t[1]);
		// Twilight angles are below the horizon, hence the minus sign. The call is unclamped so
		// that an unreachable angle yields NaN and the fallback applies. Example: an 18° angle
		// with an 8 h night puts Fajr 2.4 h before sunrise.
		t[0] = orNightFraction(timeAtAltitude(-params[0], guesses[0], true, false), t[1] - params[0] / 60 * night);
		// A Maghrib angle of 0 means Maghrib is sunset itself.
		t[5] = params[1] == 0 ? t[4]
				: orNightFraction(timeAtAltitude(-params[1], guesses[5], false, false), t[4] + params[1] / 60 * night);
		// Example: the 90 minute row puts Isha 1.5 h after Maghrib.
		t[6] = params[3] > 0 ? t[5] + params[3] / 60
				: orNightFraction(timeAtAltitude(-params[2], guesses[6], false, false), t[4] + params[2] / 60 * night);
		return t;
	}

	/**
	 * NaN comes from acos of a value outside [-1, 1] when timeAtAltitude does not clamp.
	 */
	private static double orNightFraction(double time, double fallback) {
		return Double.isNaN(time) ? fallback : time;
	}

	/**
	 * Clock hours when the sun's centre is at altitude degrees, before or after noon. When it never
	 * gets there the result is NaN, or with clamp noon (never that high) or solar midnight (never
	 * that low), so sunrise, sunset and Asr always exist.
	 */
	private double timeAtAltitude(double altitude, double guess, boolean beforeNoon, boolean clamp) {
		double declination = Math.toRadians(sunPosition(guess)[0]);
		double lat = Math.toRadians(latitude);
		// The hour-angle relation: cos H = (sin h - sin φ sin δ) / (cos φ cos δ).
		double cos = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(declination))
				/ (Math.cos(lat) * Math.cos(declination));
		if (clamp) {
			cos = Math.max(-1, Math.min(1, cos));
		}
		// The Earth turns 15° per hour. Example: cos 0 gives 90°, which is 6 h from noon.
		double hours = Math.toDegrees(Math.acos(cos)) / 15;
		double noon = solarNoon(guess);
		return beforeNoon ? noon - hours : noon + hours;
	}

	/**
	 * Clock hours of the sun's transit: mean noon at the longitude corrected by the equation of
	 * time.
	 */
	private double solarNoon(double guess) {
		// longitude / 15 turns degrees into hours east of Greenwich. Example: longitude 39.8 in
		// zone 3 gives 12 - 2.653 + 3 = 12.347, before the equation of time is subtracted.
		return 12 - sunPosition(guess)[1] - longitude / 15 + timeZone;
	}

	/**
	 * { declination in degrees, equation of time in hours } at the given clock hour of the day.
	 */
	private double[] sunPosition(double clockHours) {
		// d counts days from the J2000.0 epoch (JD 2451545.0). clockHours - timeZone turns the
		// local clock hour into UT.
		double d = julianDay + (clockHours - timeZone) / 24 - 2451545.0;
		double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * d);
		double meanLongitude = 280.459 + 0.98564736 * d;
		double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
		double obliquity = Math.toRadians(23.439 - 0.00000036 * d);
		double declination = Math.toDegrees(Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude)));
		// atan2 keeps the right ascension in the ecliptic longitude's quadrant. Dividing by 15
		// gives hours.
		double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude), Math.cos(eclipticLongitude))) / 15;
		double equationOfTime = meanLongitude / 15 - rightAscension;
		// Both terms are only defined modulo a full day.
		equationOfTime -= 24 * Math.round(equationOfTime / 24);
		return new double[] { declination, equationOfTime };
	}

	/**
	 * Julian day at 0h UT of the Gregorian date.
	 */
	private static double julianDay(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counted year.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		// Integer division here gives the Gregorian correction 2 - century + century/4. Example:
		// for 2024, century 20 gives -13.
		int century = year / 100;
		// Example: 2000-01-01 becomes 1999, month 13. That gives 2452653 + 428 + 1 - 13 - 1524.5 =
		// 2451544.5.
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day
				+ 2 - century + century / 4 - 1524.5;
	}

	/**
	 * The callers build the current minute with new DateTime(y, m, d, h, min), which this matches;
	 * a minute skipped by a daylight-saving jump of the device's zone moves on by an hour instead
	 * of throwing.
	 */
	private static DateTime highlightTime(int year, int month, int day, int hour, int minute) {
		LocalDateTime local = new LocalDateTime(year, month, day, hour, minute);
		// The location's clock time is read as a time in the device's default zone.
		DateTimeZone zone = DateTimeZone.getDefault();
		// Example: on a spring-forward night 02:30 does not exist, so it becomes 03:30.
		if (zone.isLocalDateTimeGap(local)) {
			local = local.plusHours(1);
		}
		return local.toDateTime(zone);
	}
}
