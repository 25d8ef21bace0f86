/*
 * Raises one prayer or reminder alert: it reads the alarm kind and position from the launching
 * intent, computes today's prayer times, then sounds, vibrates or stays quiet according to the
 * alert type, the ringer mode and the user settings. It then builds the message text and either
 * posts a status-bar notification and closes itself, or shows a dialog that stays up until the
 * user picks a button. The fields set in onCreate and doPlayAction are read later by playAdhan and
 * startAdhanPlayerService, so they must be set before any sound path runs.
 */
package com.calmeno.prayontime.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.models.Reminder;
import com.calmeno.prayontime.recievers.NotifyHandlerReceiver;
import com.calmeno.prayontime.services.AdhanPlayerService;
import com.calmeno.prayontime.utils.AppConstants;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.PrayTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationActivity extends Activity {
	/**
	 * Shared by the posting code and the dialog's Cancel button, so that Cancel removes the
	 * notification this activity posted.
	 */
	public static final int NOTIFICATION_ID = 35548614;
	public static final String KEY_SHARE = "share";
	public static final String KEY_CANCEL = "cancel";
	private AppManager appManager;
	/**
	 * For a reminder alarm this is an index into the reminders list; otherwise it is an alert
	 * type, where 1 plays the adhan, 2 only vibrates and any other value does neither.
	 */
	private int mAlertTypePosition;
	private String notificationContent;
	private Reminder mSelectedReminder;
    private boolean isFajrTime;
    private boolean isReminderAlarm;
    /**
     * Taken from the "id" extra and used directly as an index into arrPrayerTimings, so callers
     * must supply a valid prayer position.
     */
    private int prayerIndex;
    private ArrayList<PrayerTime> arrPrayerTimings;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		appManager = new AppManager(this);
        isReminderAlarm = getIntent().getBooleanExtra(AppConstants.IS_REMINDER_ALARM, false);
		mAlertTypePosition = getIntent().getIntExtra("reminder_position", 0);
        if (isReminderAlarm){
            // Looked up before doPlayAction because playAdhan and startAdhanPlayerService read the
            // reminder's sound index through this field.
            mSelectedReminder = appManager.getRemindersList().get(mAlertTypePosition);
        }
        doPlayAction();
	}

    private void doPlayAction(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        arrPrayerTimings = new PrayTime(this).getPrayerTimes(cal, appManager);
        prayerIndex = getIntent().getIntExtra("id", -1);
        // Position 0 is the one flagged as Fajr; the flag is passed to the player service as
        // "is_fajar_time".
        if (prayerIndex == 0){
            isFajrTime = true;
        }
        if (isReminderAlarm){

            playAdhan();

        }
        else {
            switch (mAlertTypePosition) {
                case 1:
                    // Under alert type 1, prayer position 1 gets the dialog or notification but no
                    // adhan.
                    if (prayerIndex != 1) {
                        playAdhan();
                    }
                    break;
                case 2:
                    AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
                    break;
            }
        }
        // The default title is the prayer name and its time joined by a space; a reminder alarm
        // replaces it below.
        String dialogTitle = arrPrayerTimings.get(prayerIndex).getPrayerName() + " " + arrPrayerTimings.get(prayerIndex).getPrayerTime();
        notificationContent = getString(R.string.prayer_time_now).replace("[PRAYER]",
                arrPrayerTimings.get(prayerIndex).getPrayerName()).replace("[LOCATION]",
                appManager.getSelectedLocation().getCityName());

        if (isReminderAlarm){
            dialogTitle = mSelectedReminder.getReminderTitle();
            // The reminder time is measured against 240. For example, 225 gives -15, which is
            // negated to 15 and used in the "remaining" text, while 250 gives 10 and uses the
            // "elapsed" text. These templates use the [Location] token.
            int timeForReminder = mSelectedReminder.getReminderTime() - 240;
            if (timeForReminder < 0){
                timeForReminder = -timeForReminder;
                notificationContent = getString(R.string.reminder_notification_title) + mSelectedReminder.getReminderTitle() + "\n" +
                        getString(R.string.reminder_notification_text_remaining).replace("[PRAYER]",
                        arrPrayerTimings.get(prayerIndex).getPrayerName()).replace("[Location]",
                        appManager.getSelectedLocation().getCityName()).replace("[MINUTES]", timeForReminder + "");
            }
            else {

                notificationContent = getString(R.string.reminder_notification_title) + mSelectedReminder.getReminderTitle() + "\n" +
                        getString(R.string.reminder_notification_text_elapsed).replace("[PRAYER]",
                        arrPrayerTimings.get(prayerIndex).getPrayerName()).replace("[Location]",
                        appManager.getSelectedLocation().getCityName()).replace("[MINUTES]", timeForReminder + "");
            }
        }

        // The mode is compared case-insensitively. In notification mode the activity finishes at
        // once so no screen is left behind; any other mode keeps it open behind the dialog.
        if (appManager.getPrayerAlertModeType().equalsIgnoreCase("Notification")) {
            createNotification();
            finish();
        }else {
            showNotificationDialog(dialogTitle);
        }
    }

	/**
	 * In normal ringer mode it optionally vibrates and then plays. In silent mode it defers to
	 * startActionForSilentMode when that setting is on; otherwise the per-prayer "during silent"
	 * flag decides, checking the reminder flag for reminders and the adhan flag for prayers.
	 * Vibrate mode only vibrates and never starts sound.
	 */
	private void playAdhan(){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()){
		
		case AudioManager.RINGER_MODE_NORMAL:
			if (appManager.isActivateVibrationDuringAthanSettings()) {
				AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
			}
			startAdhanPlayerService();
			break;
			
		case AudioManager.RINGER_MODE_SILENT:
			if (appManager.isActivateSilentModeSettings()){
				startActionForSilentMode();
			}
			else {
                if (isReminderAlarm){
                    if (appManager.getReminderDuringSilent(prayerIndex)){
                        if (appManager.isActivateVibrationDuringAthanSettings()) {
                            AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
                        }
                        startAdhanPlayerService();
                    }
                }
                else {
                    if (appManager.getAdhanDuringSilent(prayerIndex)) {
                        if (appManager.isActivateVibrationDuringAthanSettings()) {
                            AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
                        }
                        startAdhanPlayerService();
                    }
                }
			}
			break;
			
		case AudioManager.RINGER_MODE_VIBRATE:
			AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
			break;
		
		
		}
		
	}
	
	
	/**
	 * Setting 1 vibrates only, and only if silent-mode vibration is enabled; 2 plays sound only; 3
	 * does both. Any other value does nothing.
	 */
	private void startActionForSilentMode(){
		
		int selectedValue = appManager.getNotificationOnSwitchingSettings();
		
		
		switch (selectedValue){
		case 1:
			if (appManager.isActivateVibrationDuringSilentModeSettings()) {
				AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
			}
			break;
		case 2:
			
			startAdhanPlayerService();
			break;
		case 3:
			if (appManager.isActivateVibrationDuringSilentModeSettings()) {
				AppUtils.vibratePhoneWithPattern(this, appManager.getVibrationTypeSettings());
			}
			startAdhanPlayerService();
			break;
		
		}
		
	}
	
	
	
	private void startAdhanPlayerService(){
		// The defaults are written first and then overwritten for reminders, so a reminder never
		// plays as Fajr and always names its own sound.
		Intent service = new Intent(getBaseContext(), AdhanPlayerService.class);
		service.putExtra("is_fajar_time", isFajrTime);
        service.putExtra("from_remoinder_activity", false);
		if (isReminderAlarm){
			service.putExtra("is_fajar_time", false);
            service.putExtra("from_remoinder_activity", true);
            // The reminder's sound index selects an entry of arrReminderSounds, so it must lie
            // within that array's bounds.
            service.putExtra("sound_name", AppConstants.arrReminderSounds[mSelectedReminder.getReminderSoundIndex()]);

		}
		
		startService(service);
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Because setCancelable(false) is set, back and outside taps do nothing, and the activity ends
	 * only through one of the two buttons.
	 */
	@SuppressLint("NewApi")
	private void showNotificationDialog(String title){

		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
			.setMessage(notificationContent)
			.setCancelable(false);
			
			
			alertDialogBuilder.setPositiveButton("Launch PrayOnTime", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					finish();
					// CLEAR_TOP reuses an existing TabMainActivity task instead of stacking a new
					// copy on top.
					startActivity(new Intent(NotificationActivity.this, TabMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
					
				}
			});
			alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					
					// Stopping the service silences any adhan still playing; the notification is
					// cancelled as well, in case one was posted earlier under the same id.
					Intent service = new Intent(getBaseContext(), AdhanPlayerService.class);
					stopService(service);
					NotificationManager mNotificationManager =
							  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(NOTIFICATION_ID);
					finish();
					
				}
			});
			
			alertDialogBuilder.show();
		

	}
	

	
	/**
	 * All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. The cancel and share
	 * broadcasts target the same receiver but stay distinct because their actions differ, and
	 * intent matching includes the action. With auto-cancel set, tapping the body removes the
	 * notification and opens the main tabs.
	 */
	private void createNotification() {

        Intent intent = new Intent(this, TabMainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create intent for canceling the prayer alarm
        Intent cancelIntent = new Intent(this, NotifyHandlerReceiver.class);
        cancelIntent.setAction(KEY_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0,
                cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Create intent for sharing the prayer time
        Intent shareIntent = new Intent(this, NotifyHandlerReceiver.class);
        shareIntent.setAction(KEY_SHARE);
        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(this, 0,
                shareIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        //Build the notification using NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationContent);

        // Use BigTextStyle for bigger notification view
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notificationContent));

        // Add action buttons for cancel and share intents
        builder.addAction(android.R.drawable.ic_delete, getString(R.string.cancel_string),
                cancelPendingIntent);
        builder.addAction(R.drawable.ic_share, getString(R.string.share_string),
                sharePendingIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        //Get the notification manager

        NotificationManager notificationmanager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the new notification
        notificationmanager.notify(NOTIFICATION_ID, builder.build());

    }

	
	


	
}
