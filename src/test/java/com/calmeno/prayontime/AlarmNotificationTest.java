/*
 * Drives the app's alarm path end to end under Robolectric: a test stores an adhan or reminder
 * setting, then fire finds the scheduled PendingIntent by its request code, sends it, lets the
 * main looper run the receiver and builds the NotificationActivity it starts. Each test then
 * checks what that activity left behind: the posted notification and its actions, the AlertDialog,
 * the vibration pattern or the start of AdhanPlayerService. The shadow application's queues of
 * started activities and services are consumed as they are read, so each check only sees what
 * happened since the previous read.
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
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import com.calmeno.prayontime.activities.NotificationActivity;
import com.calmeno.prayontime.activities.settings.SocialNetworksSettingsActivity;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.recievers.MyNotificationListenerService;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.PrayTime;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Alarms (Alarm → NotificationActivity → notification / dialog, sound or vibration) and the notification listener. */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

	private Application app;
	private AppManager appManager;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		// Makkah is stored before any alarm fires, which is why every expected text ends with "in
		// Makkah".
		TestData.storeCity("Saudi Arabia", "Makkah");
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		appManager = TestData.appManager();
	}

	/** Fires the scheduled alarm with this request code and opens the activity it starts. */
	private NotificationActivity fire(int requestCode) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Walks every alarm the shadow AlarmManager holds and fires the first whose PendingIntent
		// carries the request code. With no match it fails the test instead of returning null.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
				alarms.fireAlarm(alarm);
				// Firing only queues the broadcast; idling the main looper runs the receiver, and
				// that starts the activity read on the next line.
				idle();
				Intent started = shadowApp.getNextStartedActivity();
				assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
				// setup drives the activity through create, start and resume with the receiver's
				// intent, so its startup logic sees the extras the alarm carried.
				return Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
			}
		}
		throw new AssertionError("no alarm " + requestCode);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		// Returns null once the notification with NOTIFICATION_ID has been cancelled, which the
		// Cancel check relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotificationActivity.NOTIFICATION_ID);
	}

	private Intent startedService() {
		// Pops the oldest queued service start, or null when nothing was started since the last
		// call.
		return shadowApp.getNextStartedService();
	}

	@Test
	public void adhanAlarmPostsTheNotificationWhoseCancelAndShareReachTheReceiver() throws Exception {
		appManager.saveAdhanReminderSetting("3", "asar", true, 1);
		// In this mode the activity finishes right after posting, and the adhan sound goes to
		// AdhanPlayerService.
		assertTrue(fire(3).isFinishing());
		assertEquals(AdhanPlayerService.class.getName(), startedService().getComponent().getClassName());

		Notification notification = notification();
		assertEquals("It is now time for Asr prayer in Makkah",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, notification.actions.length);
		assertEquals("Cancel", notification.actions[0].title.toString());
		assertEquals("Share", notification.actions[1].title.toString());

		// The local copy is kept after the cancel, so its Share PendingIntent can still be sent
		// once the posted notification is gone.
		notification.actions[0].actionIntent.send();
		idle();
		// Cancel both stops AdhanPlayerService and removes the notification.
		assertEquals(AdhanPlayerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertNull(notification());
		notification.actions[1].actionIntent.send();
		idle();
		assertEquals(SocialNetworksSettingsActivity.class.getName(),
				shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialogModeShowsTheDialogAndMobileModeOnlyVibrates() {
		appManager.setPrayerAlertModeType("Dialog");
		appManager.saveAdhanReminderSetting("0", "fajar", true, 2);
		NotificationActivity activity = fire(0);
		// In Dialog mode the activity stays open to host the dialog, posts no notification and
		// starts no service.
		assertFalse(activity.isFinishing());
		assertNull(notification());
		assertNull(startedService());
		// In a Vibrator pattern the first entry is a wait and the second a vibration, so this is
		// no delay and then 300 ms.
		assertArrayEquals(new long[] { 0, 300 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected title is computed the same way the app does, from today's Fajr for the
		// stored location, so it holds on whatever date the test runs.
		String fajr = new PrayTime(app).getPrayerTimes(Calendar.getInstance(), appManager).get(0).getPrayerTime();
		assertEquals("Fajr " + fajr, shadowOf(dialog).getTitle().toString());
		assertEquals("It is now time for Fajr prayer in Makkah", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog, and the activity finishes with it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/** Stores a reminder that is on, as the add-reminder dialog does, with its alarm. */
	private Reminder addReminder(int id, int prayer, int minutes, int sound) {
		// The reminder id doubles as the request code that the tests below fire the alarm with.
		Reminder reminder = new Reminder();
		reminder.setReminderId(id);
		reminder.setPrayerIndexForReminder(prayer);
		reminder.setReminderTime(minutes);
		reminder.setReminderSoundIndex(sound);
		reminder.setReminderChecked(true);
		appManager.addReminder(reminder);
		return reminder;
	}

	@Test
	public void reminderFifteenMinutesBeforeAsrTellsTheMinutesAndPlaysItsSound() {
		// The test pairs a reminder time of 225 with "15 minutes remaining" here and 250 with "10
		// minutes have passed" below, so the stored value decides both the size and the direction
		// of the wording.
		Reminder reminder = addReminder(6, 3, 225, 4);
		fire(6);
		assertEquals("Reminder: Reminder 1\n15 minutes remaining to Asr prayer in Makkah",
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent service = startedService();
		// The service gets the entry of arrReminderSounds chosen by the reminder's sound index,
		// and is_fajar_time is false for an Asr reminder.
		assertEquals(AppConstants.arrReminderSounds[4], service.getIntExtra("sound_name", 0));
		assertFalse(service.getBooleanExtra("is_fajar_time", true));

		// Deleting it moves the Maghrib reminder after it to position 0; its alarm follows.
		addReminder(7, 4, 250, 2);
		appManager.removeReminder(app, reminder);
		fire(7);
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.endsWith("\n10 minutes have passed since Maghrib prayer in Makkah"));
		assertEquals(AppConstants.arrReminderSounds[2], startedService().getIntExtra("sound_name", 0));
	}

	@Test
	public void ringerModeAndSilentSettingsChoosePlayingOrVibrating() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		appManager.saveAdhanReminderSetting("0", "fajar", true, 1);

		// Normal ringer: the service starts with is_fajar_time true for the Fajr alarm, and
		// nothing vibrates.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		fire(0);
		assertTrue(startedService().getBooleanExtra("is_fajar_time", false));
		assertFalse(shadowOf(vibrator).isVibrating());

		// Vibrate ringer: no service, only vibration. The cancel afterwards resets the vibrator,
		// so the last check starts from not vibrating.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		fire(0);
		assertNull(startedService());
		assertTrue(shadowOf(vibrator).isVibrating());
		vibrator.cancel();

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// With a silent ringer, silent-mode settings on and notification-on-switching set to 2,
		// the adhan still plays through the service.
		appManager.setActivateSilentModeSettings(true);
		appManager.setNotificationOnSwitchingSettings(2);
		fire(0);
		assertEquals(AdhanPlayerService.class.getName(), startedService().getComponent().getClassName());

		appManager.setActivateSilentModeSettings(false);
		// With silent-mode settings off and adhan-during-silent off for index 0, a silent ringer
		// gives neither sound nor vibration.
		appManager.setAdhanDuringSilent(0, false);
		fire(0);
		assertNull(startedService());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void notificationListenerIsDeclared() {
		// The query is limited to this package and matches only the manifest's declaration:
		// exactly one service, of the listener class, guarded by the bind permission.
		Intent intent = new Intent("android.service.notification.NotificationListenerService").setPackage(app.getPackageName());
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
		assertEquals(1, services.size());
		assertEquals(MyNotificationListenerService.class.getName(), services.get(0).serviceInfo.name);
		assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", services.get(0).serviceInfo.permission);
	}
}
