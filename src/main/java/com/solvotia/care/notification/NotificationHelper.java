/*
 * Static helpers that read the system's active notifications to find members of a notification
 * group, cancel a group's summary once it is the last one left, and turn alert and room
 * identifiers into integer notification ids. The push message service and the resolve broadcast
 * receiver call them when posting and cancelling notifications.
 */
package com.solvotia.care.notification;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class NotificationHelper {
    /**
     * Returns one group name per active notification in the given group, not the notifications
     * themselves, so callers use only its size or emptiness.
     */
    public static List<String> getActiveNotificationsInGroup(StatusBarNotification[] activeNotifications, String groupName) {
        return Arrays.stream(activeNotifications)
                .map(notification -> {
                    // The group name is the text after "|g:" in the group key, so "0|pkg|g:room-1"
                    // gives "room-1". A key with no such marker, or with more than one, maps to an
                    // empty string.
                    String[] groupKeySplit = notification.getGroupKey().split("\\|g:");
                    String group = "";
                    if (groupKeySplit.length == 2) {
                        group = groupKeySplit[1];
                    }
                    return group;
                })
                .filter(group -> group.equals(groupName))
                .collect(Collectors.toList());
    }

    /**
     * Cancels the summary only when the group has exactly one active member. A null group name
     * matches no notification, so nothing is cancelled.
     */
    public static void checkAndRemoveGroupSummary(NotificationManager notificationManager,
                                                  String groupName) {
        List<String> activeNotificationsInGroup = NotificationHelper
                .getActiveNotificationsInGroup(notificationManager.getActiveNotifications(), groupName);
        // Only the summary notification is left
        if (activeNotificationsInGroup.size() == 1) {
            // The summary is taken to be the first active notification whose group key contains
            // the name. It is cancelled by id, without a tag.
            Arrays.stream(notificationManager.getActiveNotifications())
                    .filter(notification -> notification.getGroupKey().contains(groupName))
                    .findFirst()
                    .ifPresent(summaryNotification -> notificationManager.cancel(summaryNotification.getId()));
        }
    }

    /**
     * Returns 0 when the alert type is null. Otherwise it returns the alert id parsed as a decimal
     * int, so a null or non-numeric alert id throws NumberFormatException.
     */
    public static int getNotificationId(String type, String alertId) {
        return Optional.ofNullable(type)
                .map(notificationType -> Integer.parseInt(alertId))
                .orElse(0);
    }

    public static int getGroupSummaryNotificationId(String roomId) {
        // Derive a stable notification id from the room id
        UUID roomUUID = UUID.fromString(roomId);
        // Keeps the low 32 bits of the UUID's least significant half and drops the sign. A room id
        // that is not a UUID string makes fromString throw.
        int summaryId = (int) roomUUID.getLeastSignificantBits();
        return Math.abs(summaryId);
    }
}
