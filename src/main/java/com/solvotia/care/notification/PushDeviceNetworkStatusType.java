/*
 * Network transports reported with a push receipt: Wi-Fi or cellular.
 */
package com.solvotia.care.notification;

public enum PushDeviceNetworkStatusType {
    WIFI,
    CELLULAR
}
