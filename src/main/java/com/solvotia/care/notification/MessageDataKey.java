/*
 * Defines the string keys used to read fields from an incoming push message's data map as it moves
 * through notification handling.
 */
package com.solvotia.care.notification;

public class MessageDataKey {
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String ALERT_ID = "alertId";
    public static final String NOTIFICATION_SOUND = "notificationSound";
    public static final String NOTIFICATION_ACTION = "notificationAction";
    public static final String FORCE_SCREEN_WAKEUP = "forceScreenWakeup";
    public static final String NOTIFICATION_GROUP = "notificationGroup";
    public static final String RECEIVED_URL = "receivedUrl";
    public static final String RESOLVE_URL = "resolveUrl";
    /**
     * The alert type is stored under the key "type". A notification id is derived from the alert
     * id only when this key is present.
     */
    public static final String ALERT_TYPE = "type";
    public static final String ALERT_LEVEL = "alertLevel";
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String NOTIFICATION_TAG = "notificationTag";
}
