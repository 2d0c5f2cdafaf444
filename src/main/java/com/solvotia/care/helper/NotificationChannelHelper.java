/*
 * Creates and maintains the app's notification groups and channels through the system
 * NotificationManager. First-run setup builds the warning and alarm groups, then a standard
 * channel in each, with sounds taken from AppNotificationSound. When a caller needs a sound whose
 * channel id doesn't exist yet, the other channels in that group are deleted and a new channel is
 * created with the requested sound. A separate silent channel, with no sound, is created on demand
 * and sits outside both groups. Every channel shares one importance level and one set of audio
 * attributes.
 */
package com.solvotia.care.helper;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import com.solvotia.care.R;

import java.util.List;

public class NotificationChannelHelper {

    private static final String SOUND_URI = "android.resource://com.solvotia.care/";

    /**
     * This importance level is shared by every channel this class creates, including the silent
     * one.
     */
    private static final int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    public static void createInitialNotificationChannels(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        // Setup is skipped only when both groups and channels already exist. If either list is
        // empty, both groups and both standard channels are created again, and reusing an existing
        // id does not duplicate it.
        if (!notificationManager.getNotificationChannelGroups().isEmpty() && !notificationChannels.isEmpty()) {
            return;
        }

        createNotificationChannelGroups(context);

        String groupId = context.getString(R.string.notification_group_alarm);
        String channelId = context.getString(R.string.notification_channel_alarm_standard);
        createNotificationChannel(context, groupId, channelId,
                context.getString(R.string.ALARM_CHANNEL_NAME),
                context.getString(R.string.ALARM_CHANNEL_DESCRIPTION),
                Uri.parse(SOUND_URI + AppNotificationSound.ALARM_STANDARD.getSoundResourceId()));

        groupId = context.getString(R.string.notification_group_warning);
        channelId = context.getString(R.string.notification_channel_warning_standard);
        createNotificationChannel(context, groupId, channelId,
                context.getString(R.string.WARNING_CHANNEL_NAME),
                context.getString(R.string.WARNING_CHANNEL_DESCRIPTION),
                Uri.parse(SOUND_URI + AppNotificationSound.WARNING_STANDARD.getSoundResourceId()));
    }

    /**
     * Acts only when channelId is missing; an existing channel is left as it is, whatever its
     * sound. Android does not let an app change a channel's sound after creation, so a different
     * sound needs a new channel id.
     */
    public static void checkChannelSoundChanged(Context context, String groupId, String channelId, int soundResourceId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            String channelName;
            String channelDescription;
            String channelGroup;
            // Only the exact string "ALARM" selects the alarm texts and group; any other value
            // falls to the warning group. A null groupId throws here.
            if (groupId.equals("ALARM")) {
                channelName = context.getString(R.string.ALARM_CHANNEL_NAME);
                channelDescription = context.getString(R.string.ALARM_CHANNEL_DESCRIPTION);
                channelGroup = context.getString(R.string.notification_group_alarm);
            } else {
                channelName = context.getString(R.string.WARNING_CHANNEL_NAME);
                channelDescription = context.getString(R.string.WARNING_CHANNEL_DESCRIPTION);
                channelGroup = context.getString(R.string.notification_group_warning);
            }

            // This id is read so the filter below can spare the silent channel. That channel is
            // created without a group, so the group test alone would already exclude it.
            String silentId = context.getString(R.string.notification_channel_silent);

            // Remove the group's old channels, keeping the "silent" channel
            notificationManager.getNotificationChannels().stream()
                    .filter(channel -> channelGroup.equals(channel.getGroup()) && !silentId.equals(channel.getId()))
                    .map(NotificationChannel::getId)
                    .forEach(notificationManager::deleteNotificationChannel);

            // The new channel is created after the deletions, and it goes into the group resolved
            // above rather than under the caller's raw groupId string.
            createNotificationChannel(context, channelGroup, channelId, channelName, channelDescription,
                    Uri.parse(SOUND_URI + soundResourceId));
        }
    }

    /**
     * createInitialNotificationChannels creates the groups before calling this.
     * checkChannelSoundChanged passes the group id resolved from a string resource.
     */
    private static void createNotificationChannel(Context context, String groupId, String channelId, String name, String descriptionText, Uri uri) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, IMPORTANCE);
        notificationChannel.setDescription(descriptionText);
        notificationChannel.setSound(uri, getAudioAttributes());
        notificationChannel.setGroup(groupId);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static void createNotificationChannelGroups(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(context.getString(R.string.notification_group_warning),
                context.getString(R.string.WARNING_CHANNEL_GROUP_NAME)));
        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(context.getString(R.string.notification_group_alarm),
                context.getString(R.string.ALARM_CHANNEL_GROUP_NAME)));
    }

    /**
     * Creates the silent channel only when it is missing: no sound, no vibration and no group.
     * Because it has no group, the group-based deletion in checkChannelSoundChanged never reaches
     * it.
     */
    public static void ensureSilentNotificationChannelExists(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        String channelId = context.getString(R.string.notification_channel_silent);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    context.getString(R.string.NOTIFICATION_CHANNEL_SILENT_NAME), IMPORTANCE);
            notificationChannel.setDescription(context.getString(R.string.NOTIFICATION_CHANNEL_SILENT_DESCRIPTION));
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * A new instance is built on each call; the notification usage plays the channel's sound
     * through the notification volume.
     */
    private static AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build();
    }
}
