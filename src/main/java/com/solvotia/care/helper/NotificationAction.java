/*
 * Four constants with no fields or behaviour.
 */
package com.solvotia.care.helper;

public enum NotificationAction {
    SHOW,
    REMOVE,
    SILENT,
    NO_SOUND;
}
