/*
 * Drives the adhan and reminders screen under Robolectric, using Makkah as the stored city. The
 * tests check the settings saved through a separate AppManager and the alarms found in the shadow
 * AlarmManager. Each alarm is located by its PendingIntent request code. Prayer-mode icons set or
 * cancel the daily alarm for that prayer. The adhan dialog stores a pick and previews it. A custom
 * reminder's alarm is checked against PrayTime's Asr minus 15 minutes, then followed through being
 * switched off, switched back on and deleted.
 */
package com.calmeno.prayontime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.calmeno.prayontime.activities.AdhanRemindersActivity;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.PrayTime;
import com.galnoto.prayontime.qibla.direction.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The adhan & reminders tab and the alarms it sets. */
@RunWith(RobolectricTestRunner.class)
public class AdhanRemindersTest {

	private AdhanRemindersActivity activity;
	private AppManager appManager;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// The city must be stored before the activity starts so the screen and PrayTime have a
		// location.
		TestData.storeCity("Saudi Arabia", "Makkah");
		activity = Robolectric.buildActivity(AdhanRemindersActivity.class).setup().get();
		appManager = new AppManager(activity);
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Returns null when no alarm has that request code, which is how the tests check for a
	 * cancelled alarm.
	 */
	private ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getRequestCode() == requestCode)
				return alarm;
		return null;
	}

	private static View row(ListView list, int position) {
		// Idling the main looper lets the list lay out its rows. getChildAt counts from the first
		// visible row, not from position 0.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void prayerModesCycleAreSavedAndSetOrCancelTheAlarm() {
		View fajr = activity.findViewById(R.id.iv_reminder_fajar);
		// Each click advances Fajr's mode 0→1→2→0. Fajr's alarm uses request code 0, and mode 0
		// must leave no alarm.
		for (int mode : new int[] { 1, 2, 0 }) {
			fajr.performClick();
			assertEquals(mode, appManager.getReminderPosition("0"));
			ScheduledAlarm alarm = alarm(0);
			if (mode == 0) {
				assertNull(alarm);
			} else {
				Intent fired = shadowOf(alarm.operation).getSavedIntent();
				assertEquals(0, fired.getIntExtra("id", -1));
				assertEquals(mode, fired.getIntExtra("reminder_position", -1));
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			}
		}
		// Sunrise skips mode 1: the first click goes 0→2 and the next returns to 0.
		View sunrise = activity.findViewById(R.id.iv_reminder_sunrise);
		sunrise.performClick();
		assertEquals(2, appManager.getReminderPosition("1"));
		sunrise.performClick();
		assertEquals(0, appManager.getReminderPosition("1"));
	}

	@Test
	public void changeAdhanDialogStoresThePickAndPreviewsIt() {
		activity.onAdhanClickHere(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(row(dialog.getListView(), 2), 2, 2);
		// The pick is stored as { list index, raw resource }.
		assertArrayEquals(new int[] { 2, R.raw.adhan_alaqsa }, appManager.getAdhanSoundSettings());

		activity.onAdhanClickHere(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		View play = row(dialog.getListView(), 2).findViewById(R.id.mediaImageView);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AdhanPlayerService.class.getName(), started.getComponent().getClassName());
		// The default is true, so this assertion passes only if the preview sends is_fajar_time as
		// false.
		assertFalse(started.getBooleanExtra("is_fajar_time", true));
	}

	@Test
	public void reminderAddedFifteenMinutesBeforeAsrGetsItsAlarmUntilOffOrDeleted() {
		activity.onReminderClickHere(null);
		ListView reminders = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The first footer of the reminders list opens the add dialog.
		shadowOf(reminders).getFooterViews().get(0).performClick();

		Dialog add = ShadowDialog.getLatestDialog();
		((Spinner) add.findViewById(R.id.prayerSpinner)).setSelection(3);
		((SeekBar) add.findViewById(R.id.minutesSeekBar)).setProgress(225);
		ListView sounds = add.findViewById(R.id.soundsListView);
		sounds.performItemClick(row(sounds, 4), 4, 4);
		add.findViewById(R.id.saveButton).performClick();

		// The test pairs seek progress 225 with an alarm 15 minutes before Asr.
		Reminder saved = appManager.getRemindersList().get(0);
		int id = saved.getReminderId();
		// An id above 5 keeps the reminder apart from the prayer alarms' request codes, such as 0
		// for Fajr.
		assertTrue(id > 5);
		assertTrue(saved.isReminderChecked());
		assertEquals(3, saved.getPrayerIndexForReminder());
		assertEquals(225, saved.getReminderTime());
		assertEquals(4, saved.getReminderSoundIndex());

		ScheduledAlarm alarm = alarm(id);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The extra id carries the prayer index (3, Asr), not the reminder id.
		assertEquals(3, fired.getIntExtra("id", -1));
		assertTrue(fired.getBooleanExtra(AppConstants.IS_REMINDER_ALARM, false));
		// The expected time is computed through the same PrayTime path for today. Only hour and
		// minute are compared, in the device's zone.
		Calendar asr = Calendar.getInstance();
		String[] hhmm = new PrayTime(activity).getPrayerTimes(asr, appManager).get(3).getPrayerHighlightTime()
				.minusMinutes(15).toString("HH:mm").split(":");
		asr.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Integer.parseInt(hhmm[0]), asr.get(Calendar.HOUR_OF_DAY));
		assertEquals(Integer.parseInt(hhmm[1]), asr.get(Calendar.MINUTE));

		// The reminders dialog lists it; its on/off button turns it off, which cancels the alarm.
		row(reminders, 0).findViewById(R.id.radioButton).performClick();
		assertFalse(appManager.getRemindersList().get(0).isReminderChecked());
		assertNull(alarm(id));
		row(reminders, 0).findViewById(R.id.radioButton).performClick();
		assertTrue(appManager.getRemindersList().get(0).isReminderChecked());
		// Switching it back on must schedule the same trigger time again.
		assertEquals(alarm.triggerAtTime, alarm(id).triggerAtTime);

		// Edit, then delete: gone with its alarm.
		row(reminders, 0).findViewById(R.id.btnEditReminder).performClick();
		// Deleting from the edit dialog must remove both the stored reminder and its alarm.
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
		assertTrue(appManager.getRemindersList().isEmpty());
		assertNull(alarm(id));
	}
}
