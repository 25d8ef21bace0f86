/*
 * Static constants shared by the screens and services: the assets folder, a fallback update
 * interval, an alarm extra key, and the reminder sounds with their titles.
 */
package com.calmeno.prayontime.utils;

import com.galnoto.prayontime.qibla.direction.R;

/**
 * A reminder's sound index refers to the same position in arrReminderSounds and
 * arrReminderSoundNames, so the two must stay the same length and order.
 */
public class AppConstants {

	/**
	 * Folder under assets that holds CountriesHeadings.txt and one cities file per country.
	 */
	public static final String DATA_MAIN_FOLDER = "data/";

	/**
	 * Fallback time between location updates, in milliseconds.
	 */
	public static final long GPS_MIN_UPDATE_TIME = 30 * 60 * 1000;

	/**
	 * Alarm extra: true for a reminder alarm, false for a prayer's adhan alarm.
	 */
	public static final String IS_REMINDER_ALARM = "is_reminder_alarm";

	/**
	 * Reminder sounds, in the order of arrReminderSoundNames.
	 */
	public static final int[] arrReminderSounds = { R.raw.hayya_ala_salah, R.raw.haram_iqama,
			R.raw.makkah_hayya_ala_salah, R.raw.madina_hayya_alasalah, R.raw.default_shahada,
			R.raw.makkah_shahada, R.raw.madina_shahada, R.raw.bird_tone1, R.raw.bird_tone2,
			R.raw.bird_tone3, R.raw.reminder_tone4 };

	/**
	 * Titles of arrReminderSounds, filled by AdhanRemindersActivity in the chosen language.
	 */
	public static String[] arrReminderSoundNames;
}
