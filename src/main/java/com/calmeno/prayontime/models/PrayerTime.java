/*
 * Immutable value that pairs a prayer's display text with the DateTime the screens compare.
 * Nothing here checks that the two agree, so whoever builds one must derive both from the same
 * minute.
 */
package com.calmeno.prayontime.models;

import org.joda.time.DateTime;

/**
 * One prayer of a day: localised name, the clock text shown and scheduled ("hh:mm a", Locale.US,
 * e.g. "05:07 AM", as AppManager.setAdhanAlert parses it) and the same minute as a DateTime,
 * which the screens compare with the current minute to highlight the current prayer.
 */
public class PrayerTime {

	private final String prayerName;
	private final String prayerTime;
	/**
	 * Compared for equality with the current minute, so seconds or a different zone would stop the
	 * match.
	 */
	private final DateTime prayerHighlightTime;

	public PrayerTime(String prayerName, String prayerTime, DateTime prayerHighlightTime) {
		this.prayerName = prayerName;
		this.prayerTime = prayerTime;
		this.prayerHighlightTime = prayerHighlightTime;
	}

	public String getPrayerName() {
		return prayerName;
	}

	public String getPrayerTime() {
		return prayerTime;
	}

	/**
	 * Seconds and millis are zero, in the device's default zone, so it can be compared with
	 * new DateTime(year, month, day, hour, minute).
	 */
	public DateTime getPrayerHighlightTime() {
		return prayerHighlightTime;
	}
}
