/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into Android
 * notifications. Depending on the action key, each message shows a notification, removes one, or
 * is only counted, and it may wake the screen. It then reports receipt through the application,
 * together with the message's received URL, app version, notification volume, battery
 * optimisation, background data and network type. A warning goes to Sentry when the delivery
 * priority was changed. Posted alerts may carry a resolve button handled by the resolve receiver,
 * grouped alerts get a per-room summary, and new registration tokens go to the push notifications
 * plugin.
 */
package com.solvotia.care.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvotia.care.SolvotiaApplication;
import com.solvotia.care.R;
import com.solvotia.care.helper.AppLogger;
import com.solvotia.care.helper.AppNotificationSound;
import com.solvotia.care.helper.NotificationAction;
import com.solvotia.care.helper.NotificationChannelHelper;
import com.solvotia.care.plugins.capacitor.PushNotificationsPlugin;
import com.solvotia.care.plugins.capacitor.SolvotiaSentryPlugin;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class SolvotiaFirebaseMessageService extends FirebaseMessagingService {
    private static final String LOG_TAG = SolvotiaFirebaseMessageService.class.getSimpleName();
    /**
     * Used both as the category and as the prefix of the action of resolve intents.
     */
    private static final String NOTIFICATION_RESOLVE_ACTION = "com.solvotia.care.NOTIFICATION_RESOLVE";
    /**
     * Tag of the wake lock taken in wakeUpScreen.
     */
    private static final String WAKE_LOCK_TAG = "com.solvotia.care:notificationLock";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.d(LOG_TAG, "New firebase token received");

        PushNotificationsPlugin.onNewToken(token);
    }

    /**
     * Display handling runs first, so the receipt report can read enablement and volume for the
     * channel the alert was routed to. The priority check runs last. Silent messages skip display
     * and wake-up, so the report carries enablement false and volume null.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Messages without data cannot be handled
        if (message.getData().isEmpty()) {
            SolvotiaSentryPlugin.sendErrorMessageToSentry(
                    "RemoteMessage with no data received",
                    "warning"
            );
            return;
        }

        Map<String, String> data = message.getData();
        String notificationAction = data.get(MessageDataKey.NOTIFICATION_ACTION);
        // The comparison is case-sensitive. A missing action does not count as silent, so
        // handleDataMessage runs but only notifies the plugin about the room.
        boolean isSilent = NotificationAction.SILENT.toString().equals(notificationAction);
        Integer notificationVolumeLevel = null;
        boolean notificationsEnabled = false;
        if (!isSilent) {
            handleDataMessage(data);
            String notificationSound = data.get(MessageDataKey.NOTIFICATION_SOUND);
            Optional<NotificationChannel> notificationChannelOptional = getNotificationChannelBySoundAndAction(notificationSound, notificationAction);
            // When no channel resolves, for example when the message has no sound key, enablement
            // is false and volume is null.
            notificationsEnabled = notificationChannelOptional.map(this::notificationsEnabled).orElse(false);
            notificationVolumeLevel = notificationChannelOptional.map(this::getNotificationVolume).orElse(null);

            // Only the string "true", in any letter case, enables wake-up. A missing or other
            // value gives false.
            boolean isForceScreenWakeup = Optional.ofNullable(data.get(MessageDataKey.FORCE_SCREEN_WAKEUP))
                    .map(Boolean::parseBoolean)
                    .orElse(false);
            if (isForceScreenWakeup && notificationsEnabled) {
                wakeUpScreen();
            }
        }

        // Effectively final copies, so the lambda below can capture them.
        boolean finalNotificationsEnabled = notificationsEnabled;
        Integer finalNotificationVolumeLevel = notificationVolumeLevel;
        // Receipt is reported only when the message names a received URL, and it is reported for
        // silent messages too.
        Optional.ofNullable(data.get(MessageDataKey.RECEIVED_URL)).ifPresent(receivedUrl -> {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            String packageName = getApplicationContext().getPackageName();
            String appVersion = "";
            String appBuild = "";
            // If package info can't be read, version and build are sent as empty strings.
            try {
                appVersion = packageManager.getPackageInfo(packageName, 0).versionName;
                appBuild = String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                SolvotiaSentryPlugin.sendExceptionMessageToSentry(
                        "Failed to get package info from package manager",
                        e
                );
                AppLogger.d(LOG_TAG, "Failed to get package info from package manager");
            }
            SolvotiaApplication.getInstance().sendPushNotificationReceived(
                    receivedUrl,
                    appVersion,
                    appBuild,
                    message.getSentTime(),
                    finalNotificationsEnabled,
                    finalNotificationVolumeLevel,
                    isBatteryOptimizationEnabled(),
                    isBackgroundDataRestricted(),
                    getNetworkStatusType()
            );
        });

        // True when Firebase delivered the message at a different priority than it was sent with,
        // for example high downgraded to normal.
        boolean isPriorityChanged = message.getPriority() != message.getOriginalPriority();
        // Removal messages are excluded from this warning.
        boolean shouldSendToSentry = !NotificationAction.REMOVE.toString().equals(notificationAction) && isPriorityChanged;
        if (shouldSendToSentry) {
            String alertId = data.get(MessageDataKey.ALERT_ID);
            if (alertId != null) {
                SolvotiaSentryPlugin.sendErrorMessageToSentry(
                        "Received push notification for alert " + alertId + " with priority " + message.getPriority(),
                        "warning"
                );
            } else {
                SolvotiaSentryPlugin.sendErrorMessageToSentry(
                        "Received push notification with priority " + message.getPriority(),
                        "warning"
                );
            }
        }
    }

    /**
     * Polls the first display every 50 ms for up to 600 ms and treats on or doze as awake. Only if
     * it stays off and the device is not interactive does it take a wake lock that turns the
     * screen on.
     */
    private void wakeUpScreen() {
        DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        boolean displayOn = false;
        long waitedMs = 0;
        // Wait up to 600ms until the display has turned on
        while (!displayOn && waitedMs < 600) {
            // The counter grows before sleeping, so after the twelfth check it reaches 600 and the
            // loop ends.
            waitedMs += 50;
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                // An interruption is only logged. The loop still checks the display and goes on.
                AppLogger.d(LOG_TAG, "Interrupted on waiting for display state");
            }
            // Only the first display returned is checked.
            int state = dm.getDisplays()[0].getState();
            if (state == Display.STATE_ON || state == Display.STATE_DOZE) {
                displayOn = true;
            }
        }
        AppLogger.d(LOG_TAG, "Waited a total of " + waitedMs + "ms for display to wake up");
        if (!displayOn) {
            // This will also turn the screen on
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isInteractive()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
                // ON_AFTER_RELEASE keeps it on briefly after release.
                PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
                // The timeout releases the lock after 3 seconds, so no release call is needed.
                wakelock.acquire(3000);
            }
        }
    }

    /**
     * For every non-silent message with a room id, notifies the plugin of the room first. It then
     * acts on the action: show and no-sound post a notification, remove cancels one, and any other
     * or missing action posts nothing.
     */
    private void handleDataMessage(Map<String, String> data) {
        String roomId = data.get(MessageDataKey.ROOM_ID);
        if (roomId != null) {
            PushNotificationsPlugin.notificationReceived(roomId);
        }

        Optional.ofNullable(data.get(MessageDataKey.NOTIFICATION_ACTION)).ifPresent(notificationAction -> {
            if (
                NotificationAction.SHOW.toString().equals(notificationAction)
                || NotificationAction.NO_SOUND.toString().equals(notificationAction)
            ) {
                this.sendNotification(data);
            } else if (NotificationAction.REMOVE.toString().equals(notificationAction)) {
                removeNotifications(data);
            }
        });
    }

    /**
     * Cancels using the same tag and id derivation as sendNotification, so the id is 0 when the
     * alert type is missing.
     */
    private void removeNotifications(Map<String, String> data) {
        String alertId = data.get(MessageDataKey.ALERT_ID);
        String alertType = data.get(MessageDataKey.ALERT_TYPE);
        String notificationTag = data.get(MessageDataKey.NOTIFICATION_TAG);
        String groupName = data.get(MessageDataKey.NOTIFICATION_GROUP);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationTag, NotificationHelper.getNotificationId(alertType, alertId));

        // A null group name yields no group members, so no summary is cancelled.
        NotificationHelper.checkAndRemoveGroupSummary(notificationManager, groupName);
    }

    /**
     * Builds and posts one alert notification from the message data, plus a group summary when the
     * group already has active notifications. The tag and the id from getNotificationId together
     * identify the notification, so a later remove message or resolve tap needs the same tag,
     * alert id and type to reach it.
     */
    private void sendNotification(Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String alertId = data.get(MessageDataKey.ALERT_ID);
        String roomId = data.get(MessageDataKey.ROOM_ID);
        String alertType = data.get(MessageDataKey.ALERT_TYPE);
        String alertLevel = data.get(MessageDataKey.ALERT_LEVEL);
        String roomName = data.get(MessageDataKey.ROOM_NAME);
        String resolveUrl = data.get(MessageDataKey.RESOLVE_URL);
        String notificationTag = data.get(MessageDataKey.NOTIFICATION_TAG);
        String notificationSound = data.get(MessageDataKey.NOTIFICATION_SOUND);
        String notificationAction = data.get(MessageDataKey.NOTIFICATION_ACTION);
        String groupName = data.get(MessageDataKey.NOTIFICATION_GROUP);
        String title = data.get(MessageDataKey.TITLE);
        String body = data.get(MessageDataKey.BODY);

        // Stays null without a room id, so such a notification has no tap action.
        PendingIntent pendingIntent = null;
        if (roomId != null) {
            // Open the room configuration of the room
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("com.solvotia.care://room-config/" + roomId)
            );
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every room shares request code 0, but the intents differ by their URI, so each room
            // gets its own pending intent.
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );
        }
        // For messages with a sound, the channel chosen here is the one
        // getNotificationChannelBySoundAndAction looks up for the receipt report, so the two must
        // change together.
        String channelId = "";
        if (notificationSound != null) {
            if (NotificationAction.NO_SOUND.toString().equalsIgnoreCase(notificationAction)) {
                // The silent notification channel has to be ensured manually
                NotificationChannelHelper.ensureSilentNotificationChannelExists(getApplicationContext());
                channelId = getString(R.string.notification_channel_silent);
            } else {
                // An unknown sound file name falls back to the standard warning sound and its
                // channel.
                AppNotificationSound appNotificationSound = AppNotificationSound.getNotificationSoundByFileName(notificationSound)
                        .orElse(AppNotificationSound.WARNING_STANDARD);
                channelId = getString(appNotificationSound.getChannelStringId());
                NotificationChannelHelper.checkChannelSoundChanged(
                        getApplicationContext(),
                        alertLevel,
                        channelId,
                        appNotificationSound.getSoundResourceId()
                );
            }
        } else {
            // Use any channel that contains the word warning if no sound is passed
            channelId = notificationManager.getNotificationChannels().stream().filter(channel -> channel.getId().contains("warning")).findFirst().map(NotificationChannel::getId).orElse("");
        }

        // The channel id is empty when no sound is sent and no existing channel id contains
        // "warning".
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_solvotia)
                .setColor(getResources().getColor(R.color.ic_stat_solvotia_color, getApplicationContext().getTheme()))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setContentIntent(pendingIntent);

        // The resolve button is added only when the message has a resolve URL.
        if (resolveUrl != null) {
            // Resolve intent will be sent to broadcast receiver that handles the removal of the appropriate notification
            Intent resolveIntent = new Intent(this, NotificationReceiver.class);
            resolveIntent.addCategory(NOTIFICATION_RESOLVE_ACTION);
            // Pending intents are matched without their extras, and all of them share request code
            // 0. With a fixed action, FLAG_UPDATE_CURRENT would overwrite one alert's extras with
            // another's, so each alert gets its own action.
            resolveIntent.setAction(NOTIFICATION_RESOLVE_ACTION + "_" + alertId);
            resolveIntent.putExtra(getString(R.string.extra_alert_id), alertId);
            resolveIntent.putExtra(getString(R.string.extra_resolve_url), resolveUrl);
            resolveIntent.putExtra(getString(R.string.extra_notification_tag), notificationTag);
            resolveIntent.putExtra(getString(R.string.extra_group_id), groupName);
            resolveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resolvePendingIntent;
            // From Android 12 a mutability flag must be given, so the immutable flag is added
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resolvePendingIntent = PendingIntent.getBroadcast(this, 0, resolveIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resolvePendingIntent = PendingIntent.getBroadcast(this, 0, resolveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.addAction(R.drawable.ic_stat_solvotia, getString(R.string.NOTIFICATION_RESOLVE), resolvePendingIntent);
        }

        if (groupName != null) {
            notificationBuilder = notificationBuilder.setGroup(groupName);
        }

        // The group is checked before this alert is posted, so the first alert of a group appears
        // alone and the summary comes with the second. The summary id is derived from the room id,
        // which must then be a UUID string.
        if (groupName != null && !NotificationHelper.getActiveNotificationsInGroup(notificationManager.getActiveNotifications(), groupName).isEmpty()) {
            Notification summaryNotification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_solvotia)
                    .setColor(getResources().getColor(R.color.ic_stat_solvotia_color, getApplicationContext().getTheme()))
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setSummaryText(getString(R.string.NOTIFICATION_MULTIPLE_WARNINGS_ROOM, roomName))
                    )
                    .setGroup(groupName)
                    .setGroupSummary(true)
                    .build();
            notificationManager.notify(
                    NotificationHelper.getGroupSummaryNotificationId(roomId),
                    summaryNotification
            );
        }

        // Posted after any summary. The id is 0 when the alert type is missing.
        notificationManager.notify(notificationTag, NotificationHelper.getNotificationId(alertType, alertId), notificationBuilder.build());
        // Records in the application when a notification was last shown.
        SolvotiaApplication.getInstance().setLastNotificationDisplayed(Instant.now());
    }

    /**
     * Looks up the channel sendNotification would use for a message with a sound, first making
     * sure the silent channel exists for no-sound messages. The result is empty when no sound is
     * given or the channel is not registered with the system.
     */
    private Optional<NotificationChannel> getNotificationChannelBySoundAndAction(String notificationSound, String notificationAction) {
        // The mapper itself returns an Optional, so the result is a nested Optional that
        // orElse(Optional.empty()) unwraps.
        return Optional.ofNullable(notificationSound).map(sound -> {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (NotificationAction.NO_SOUND.toString().equalsIgnoreCase(notificationAction)) {
                NotificationChannelHelper.ensureSilentNotificationChannelExists(getApplicationContext());
                return Optional.ofNullable(notificationManager.getNotificationChannel(getString(R.string.notification_channel_silent)));
            } else {
                AppNotificationSound appNotificationSound = AppNotificationSound.getNotificationSoundByFileName(sound)
                        .orElse(AppNotificationSound.WARNING_STANDARD);
                return Optional.ofNullable(notificationManager.getNotificationChannel(getString(appNotificationSound.getChannelStringId())));
            }
        }).orElse(Optional.empty());
    }

    /**
     * Counts as enabled only if the app's notifications are on and the channel's importance is not
     * none.
     */
    private boolean notificationsEnabled(NotificationChannel notificationChannel) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
        return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE && areNotificationsEnabled;
    }

    /**
     * Reads the channel again from the system by id. Returns the current volume of the audio
     * stream its sound attributes map to, or 0 when the channel has no audio attributes.
     */
    private int getNotificationVolume(NotificationChannel notificationChannel) {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return Optional
                .ofNullable(notificationManager.getNotificationChannel(notificationChannel.getId()).getAudioAttributes())
                .map(audioAttributes -> {
                    int notificationsVolume = audioManager.getStreamVolume(audioAttributes.getVolumeControlStream());
                    AppLogger.d(LOG_TAG, "Notification volume:" + notificationsVolume);
                    return notificationsVolume;
                })
                .orElse (0);
    }

    /**
     * True when the app is not exempt from battery optimisation.
     */
    private boolean isBatteryOptimizationEnabled() {
        PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());
    }

    /**
     * True only for the restricted status. The whitelisted and disabled statuses both count as not
     * restricted.
     */
    private boolean isBackgroundDataRestricted() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    }

    /**
     * Returns null when there is no active network, its capabilities can't be read, it lacks
     * internet capability, or it is neither Wi-Fi nor cellular.
     */
    private PushDeviceNetworkStatusType getNetworkStatusType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities;
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }
        networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            AppLogger.d(LOG_TAG, "Could not get network capabilities of active network");
            return null;
        }

        if (!networkCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET )) {
            return null;
        } else if (networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI )) {
            return PushDeviceNetworkStatusType.WIFI;
        } else if (networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR )) {
            return PushDeviceNetworkStatusType.CELLULAR;
        } else {
            AppLogger.d(LOG_TAG, "Active network did not have one of the expected transports");
            return null;
        }
    }
}
