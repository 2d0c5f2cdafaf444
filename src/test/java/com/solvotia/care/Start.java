/*
 * Launches the app through Host and prints, not asserts, what it set up: the bridge's loaded
 * plugins, the channel groups, every channel with its group and sound, the requested permissions
 * and whether a Wi-Fi lock is held.
 */
package com.solvotia.care;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, and prints what it set up. Run by the
 * README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Host.launch().get();
        // The bridge's private plugins map is read by reflection; only its keys, the plugin names,
        // are printed.
        Map<String, ?> plugins = ReflectionHelpers.getField(activity.getBridge(), "plugins");
        System.out.println("Plugins loaded by the bridge: " + plugins.keySet());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        for (NotificationChannelGroup group : notifications.getNotificationChannelGroups()) {
            System.out.println("Channel group: " + group.getId() + " (" + group.getName() + ")");
        }
        for (NotificationChannel channel : notifications.getNotificationChannels()) {
            System.out.println("Channel: " + channel.getId() + " in " + channel.getGroup() + ", sound " + channel.getSound());
        }
        System.out.println("Permissions requested: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Held means the shadow counts at least one active lock.
        System.out.println("Wi-Fi lock held: " + (shadowOf(activity.getSystemService(WifiManager.class)).getActiveLockCount() > 0));
    }
}
