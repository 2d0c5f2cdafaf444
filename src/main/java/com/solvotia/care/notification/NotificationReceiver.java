/*
 * Handles the broadcast sent when the user taps the resolve button on an alert notification. It
 * reads the alert id, resolve URL, tag and group from the extras set when the notification was
 * built, and reports the resolution through the application. It then cancels that notification and
 * removes the group summary if the summary is the last member left.
 */
package com.solvotia.care.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvotia.care.SolvotiaApplication;
import com.solvotia.care.R;
import com.solvotia.care.helper.AppLogger;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = NotificationReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String resolveUrl = intent.getStringExtra(context.getString(R.string.extra_resolve_url));
        // A missing or non-numeric alert id extra throws NumberFormatException before anything is
        // reported or cancelled.
        int notificationId = Integer.parseInt(intent.getStringExtra(context.getString(R.string.extra_alert_id)));
        String notificationTag = intent.getStringExtra(context.getString(R.string.extra_notification_tag));
        String groupName = intent.getStringExtra(context.getString(R.string.extra_group_id));
        SolvotiaApplication.getInstance().sendPushNotificationResolved(resolveUrl);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationTag, notificationId);
        AppLogger.d(LOG_TAG, "Push notification alert with id " + notificationId + " was resolved with action button");
        if(groupName != null) {
            NotificationHelper.checkAndRemoveGroupSummary(notificationManager, groupName);
        }
    }
}
