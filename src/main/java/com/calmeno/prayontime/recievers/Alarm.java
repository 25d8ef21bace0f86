/*
 * Turns an alarm broadcast into a launch of NotificationActivity. It copies the id, the reminder
 * flag and the reminder position across, with defaults of -1, false and 0 when an extra is
 * missing. It also adds a fixed "alarm" marker extra.
 */
package com.calmeno.prayontime.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmeno.prayontime.activities.NotificationActivity;
import com.calmeno.prayontime.utils.AppConstants;

public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent intentToStart = new Intent(context, NotificationActivity.class);
		intentToStart.putExtra("alarm", "alarm");
		intentToStart.putExtra("id", intent.getIntExtra("id", -1));
		intentToStart.putExtra(AppConstants.IS_REMINDER_ALARM, intent.getBooleanExtra(AppConstants.IS_REMINDER_ALARM, false));
		intentToStart.putExtra("reminder_position", intent.getIntExtra("reminder_position", 0));
		// A receiver has no activity task of its own, so the activity must be started with
		// NEW_TASK.
		intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentToStart);
	}
}
