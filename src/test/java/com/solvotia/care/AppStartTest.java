/*
 * Robolectric tests of what a process start and an app launch set up, and of how the launched
 * MainActivity answers a permission result and a night-mode change. Application.onCreate clears
 * notification channels an earlier install left, keeping only the current ids. Launching through
 * Host.launch loads the bridge plugins, creates two channel groups with sound channels, asks for
 * POST_NOTIFICATIONS and holds a Wi-Fi lock unless a ready SIM and mobile data are present. Every
 * test reads the application's NotificationManager and WifiManager through the two helpers, so
 * each assertion sees whatever state the app code left in them.
 */
package com.solvotia.care;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Prefix of the channel sound URIs; a channel's expected sound is this prefix plus the raw
     * resource id as a decimal number, as in SOUND_URI + R.raw.solvotia_standard_alarm.
     */
    private static final String SOUND_URI = "android.resource://com.solvotia.care/";

    /**
     * Fetched from the application on each call, so it sees the channels that the app code created
     * through its own context.
     */
    private NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * Counts the Wi-Fi locks held at this moment, as the Robolectric shadow of WifiManager tracks
     * them.
     */
    private int wifiLocks() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).getActiveLockCount();
    }

    @Test
    public void processStartDeletesTheLegacyChannels() {
        // The cast relies on Robolectric having built the manifest's application class as the test
        // application.
        SolvotiaApplication app = (SolvotiaApplication) RuntimeEnvironment.getApplication();
        // Nine channel ids are made before the start, each with high importance, so onCreate has
        // something left behind to delete.
        Stream<String> legacy = Stream.of("solvotia-notification-alarm-legacy-v3", "solvotia-notification-alarm-standard-v3",
                "solvotia-notification-warning-legacy-v3", "solvotia-notification-warning-loud-v3",
                "solvotia-notification-warning-standard-v3", "solvotia-notification-immobility-warning-standard-v3",
                "notification_channel_solvotia_1-v3", "notification_channel_solvotia_2-v3",
                "notification_channel_solvotia_3-v3");
        // The current warning channel is created too, so the test also shows that onCreate keeps a
        // channel whose id is still in use.
        String current = app.getString(R.string.notification_channel_warning_standard);
        Stream.concat(legacy, Stream.of(current)).forEach(id ->
                notifications().createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH)));
        // The next process start finds what an earlier install left.
        app.onCreate();
        // Exact list equality: any legacy id left over, or any extra channel created by this
        // onCreate, would make the list differ from the single current id.
        assertEquals(List.of(current), notifications().getNotificationChannels().stream().map(NotificationChannel::getId).collect(Collectors.toList()));
    }

    @Test
    public void launchLoadsPluginsCreatesChannelsRequestsPermissionAndHoldsTheWifiLock() {
        // Host.launch runs a fresh process start and then creates, starts and resumes the activity
        // from the launcher intent.
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        // Plugins are looked up by the names the bridge registered them under; a null means that
        // plugin was not loaded.
        assertNotNull(activity.getBridge().getPlugin("PushNotifications"));
        assertNotNull(activity.getBridge().getPlugin("SolvotiaSentryPlugin"));

        // Exactly two groups, the alarm group and the warning group checked through the channels
        // below.
        assertEquals(2, notifications().getNotificationChannelGroups().size());
        // Each sound channel must sit in its own group and play its own raw resource.
        NotificationChannel alarm = notifications().getNotificationChannel(activity.getString(R.string.notification_channel_alarm_standard));
        assertEquals(activity.getString(R.string.notification_group_alarm), alarm.getGroup());
        assertEquals(Uri.parse(SOUND_URI + R.raw.solvotia_standard_alarm), alarm.getSound());
        NotificationChannel warning = notifications().getNotificationChannel(activity.getString(R.string.notification_channel_warning_standard));
        assertEquals(activity.getString(R.string.notification_group_warning), warning.getGroup());
        assertEquals(Uri.parse(SOUND_URI + R.raw.solvotia_standard_warning), warning.getSound());

        // Only the first requested permission is checked, so the request may carry further ones
        // after it.
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, requested[0]);

        // Robolectric's phone has no SIM and mobile data off.
        assertEquals(1, wifiLocks());
        // Destroying the activity must release the lock it took, bringing the count from 1 back to
        // 0.
        controller.destroy();
        assertEquals(0, wifiLocks());
    }

    @Test
    public void noWifiLockWithAUsableSimAndMobileData() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Slot index 1 reports a ready SIM; together with enabled mobile data this is the case in
        // which no Wi-Fi lock is taken.
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        Host.launch();
        assertEquals(0, wifiLocks());
    }

    /**
     * Replays the last request's code and permissions with one result; the single-element array
     * fits a request for one permission.
     */
    private void answerPermissionRequest(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void grantingThePermissionCreatesTheChannels() {
        MainActivity activity = Host.launch().get();
        // All channels are removed first, so any channel found after the grant was created by the
        // permission-result handler.
        notifications().getNotificationChannels().forEach(channel -> notifications().deleteNotificationChannel(channel.getId()));
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        // The grant recreates exactly the two sound channels.
        assertEquals(2, notifications().getNotificationChannels().size());
        assertNotNull(notifications().getNotificationChannel(activity.getString(R.string.notification_channel_alarm_standard)));
        // A grant shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void denyingThePermissionShowsTheDialog() {
        MainActivity activity = Host.launch().get();
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.PERMISSONS_DIALOG_TITLE), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.PERMISSONS_DIALOG_BODY), shadowOf(dialog).getMessage().toString());
        // The neutral button carries the literal text "OK", not a string resource.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dismissal is posted to the main looper, so it must be idled before the dialog can
        // read as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nightModeChangeSwitchesForceDarkAndTheStatusBar() {
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        WebSettings settings = activity.getBridge().getWebView().getSettings();
        View decor = activity.getWindow().getDecorView();
        // A copy of the current configuration, so only uiMode changes between the two calls.
        Configuration config = new Configuration(activity.getResources().getConfiguration());

        config.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // The WebSettings and decor view were taken before this change, so the asserts pass only
        // if the activity handles the uiMode change in place instead of being recreated.
        controller.configurationChange(config);
        assertEquals(WebSettings.FORCE_DARK_ON, settings.getForceDark());
        assertEquals(activity.getColor(R.color.darkModeStatusBar), activity.getWindow().getStatusBarColor());
        // In night mode the light-status-bar flag must be cleared, giving light icons on the dark
        // bar.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        config.uiMode = Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(config);
        assertEquals(WebSettings.FORCE_DARK_OFF, settings.getForceDark());
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        // In day mode the bar is white and the flag is set again for dark icons.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
