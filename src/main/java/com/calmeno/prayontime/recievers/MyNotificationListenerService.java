/*
 * Notification listener that acts on nothing it sees. It only logs the package name of each
 * notification that is posted or removed.
 */
package com.calmeno.prayontime.recievers;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calmeno.prayontime.utils.AppUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // The log tag is an empty string, and no other field of the notification is read.
        AppUtils.printLog("", "sbn.getPackageName() : "+sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        AppUtils.printLog("", "sbn.getPackageName() : "+sbn.getPackageName());
    }


}
