/*
 * Handles the action buttons of the prayer notification. For any non-empty action it first removes
 * the notification with NotificationActivity.NOTIFICATION_ID. A cancel action then stops
 * AdhanPlayerService, and a share action opens the social network settings screen.
 */
package com.calmeno.prayontime.recievers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calmeno.prayontime.activities.NotificationActivity;
import com.calmeno.prayontime.activities.settings.SocialNetworksSettingsActivity;
import com.calmeno.prayontime.services.AdhanPlayerService;

public class NotifyHandlerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // An intent with a null or empty action is ignored completely, and the notification stays
        // on screen.
        if (!TextUtils.isEmpty(action)) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This happens before the action is matched, so an unknown action still clears the
            // notification.
            notificationManager.cancel(NotificationActivity.NOTIFICATION_ID);

            if (NotificationActivity.KEY_CANCEL.equals(action)) {

                context.stopService(new Intent(context, AdhanPlayerService.class));

            } else if (NotificationActivity.KEY_SHARE.equals(action)) {

                Intent intentSettingsSocialNetworks = new Intent(context, SocialNetworksSettingsActivity.class);
                // Starting an activity from a receiver context requires NEW_TASK.
                intentSettingsSocialNetworks.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentSettingsSocialNetworks);
            }
        }
    }
}
