/*
 * Each test launches the app, starts a local ReportServer for the report and resolve URLs, and
 * feeds alert bundles in through Host.push. It then checks the posted notifications, their
 * channels and group summaries, the HTTP reports the app sends, the JavaScript events sent to the
 * WebView, and the screen wake lock. The server is closed after every test so its port is freed.
 */
package com.solvotia.care.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;

import com.solvotia.care.Host;
import com.solvotia.care.MainActivity;
import com.solvotia.care.R;
import com.solvotia.care.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes enter the app the way Google Play services hands them over on a device. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Room id that the deep link of a tapped alert and the pushNotificationReceived event must
     * both carry.
     */
    private static final String ROOM = "0b7c3c1e-6a55-4d55-9a38-5d2f3a6c8e01";
    private MainActivity activity;
    private NotificationManager notifications;
    private ReportServer server;

    @Before
    public void launch() throws Exception {
        activity = Host.launch().get();
        notifications = activity.getSystemService(NotificationManager.class);
        server = new ReportServer();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds a SHOW push for an ALARM in Room 1, with tag "alert", group "room-1" and the standard
     * alarm sound. Pairs are key and value in turn and overwrite the defaults, so an even count is
     * needed; alert("1", "notificationAction", "REMOVE") becomes the removal of alert 1.
     */
    private Bundle alert(String alertId, String... pairs) {
        Bundle data = new Bundle();
        data.putString("notificationAction", "SHOW");
        data.putString("type", "ALERT");
        data.putString("alertId", alertId);
        data.putString("alertLevel", "ALARM");
        data.putString("roomId", ROOM);
        data.putString("roomName", "Room 1");
        data.putString("title", "Alert " + alertId);
        data.putString("body", "Body " + alertId);
        data.putString("notificationTag", "alert");
        data.putString("notificationGroup", "room-1");
        data.putString("notificationSound", "standard_alarm.wav");
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * Finds the active notification with the given id and tag "alert", or null; the tests pass the
     * alert id as the id, so alert "7" is expected under id 7.
     */
    private Notification posted(int id) {
        return Arrays.stream(notifications.getActiveNotifications()).filter(n -> n.getId() == id && "alert".equals(n.getTag()))
                .findFirst().map(n -> n.getNotification()).orElse(null);
    }

    /**
     * The first active notification flagged as a group summary, or null if there is none.
     */
    private Notification summary() {
        return Arrays.stream(notifications.getActiveNotifications()).map(n -> n.getNotification())
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0).findFirst().orElse(null);
    }

    @Test
    public void showPostsOnTheSoundsChannelOpensTheRoomAndTellsTheWebLayer() throws Exception {
        // The listener is added before the push so that the push's event has somewhere to go.
        Host.listen(activity, "PushNotifications", "pushNotificationReceived");
        Host.push(alert("7", "resolveUrl", server.url("/resolve")));
        Notification shown = posted(7);
        assertEquals(activity.getString(R.string.notification_channel_alarm_standard), shown.getChannelId());
        assertEquals("Alert 7", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body 7", shown.extras.getString(Notification.EXTRA_TEXT));
        // The resolve action is present because this push carries a resolveUrl.
        assertEquals(activity.getString(R.string.NOTIFICATION_RESOLVE), shown.actions[0].title);
        // The event reaches the WebView under the listener's callback id and carries the room id
        // as its data.
        Host.awaitJs(activity, "\"callbackId\":\"pushNotificationReceived\"", "{\"roomId\":\"" + ROOM + "\"}");

        // Tapping starts an activity whose intent carries the room's deep link, and MainActivity
        // must resolve that intent.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.solvotia.care://room-config/" + ROOM, tap.getDataString());
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void aNewSoundMovesTheGroupToItsChannelAndAnUnknownOneUsesWarningStandard() {
        String standard = activity.getString(R.string.notification_channel_alarm_standard);
        Host.push(alert("1", "notificationSound", "alarm.wav"));
        // The launch created the alarm standard channel; after a push with another alarm sound
        // that channel is gone and the alert is posted on the legacy channel.
        assertEquals(activity.getString(R.string.notification_channel_alarm_legacy), posted(1).getChannelId());
        assertNull(notifications.getNotificationChannel(standard));
        // No resolveUrl was given, so the alert has no actions.
        assertNull(posted(1).actions);

        Host.push(alert("2", "notificationSound", "unknown.wav", "alertLevel", "WARNING"));
        // An unrecognised sound falls back to the standard channel of the WARNING level.
        assertEquals(activity.getString(R.string.notification_channel_warning_standard), posted(2).getChannelId());
    }

    @Test
    public void aSecondAlertOfAGroupBringsASummaryThatGoesWithTheLastRemove() {
        Host.push(alert("1"));
        // A single alert of a group gets no summary.
        assertNull(summary());
        Host.push(alert("2"));
        assertEquals("Several alerts in Room 1", summary().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // Three notifications: the two alerts plus the summary, whose text is built from the room
        // name.
        assertEquals(3, notifications.getActiveNotifications().length);

        Host.push(alert("1", "notificationAction", "REMOVE"));
        assertNull(posted(1));
        // The summary stays while alert 2 is still shown.
        assertNotNull(summary());
        Host.push(alert("2", "notificationAction", "REMOVE"));
        // Removing the last alert of the group also removes its summary.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void noSoundPostsOnTheSilentChannelCreatedWhenAbsent() {
        String silent = activity.getString(R.string.notification_channel_silent);
        // The silent channel does not exist after launch and is created only by the first NO_SOUND
        // push.
        assertNull(notifications.getNotificationChannel(silent));
        Host.push(alert("3", "notificationAction", "NO_SOUND"));
        assertEquals(silent, posted(3).getChannelId());
        assertNull(notifications.getNotificationChannel(silent).getSound());
    }

    @Test
    public void silentPostsNothingButIsAcknowledged() throws Exception {
        // SILENT shows nothing, yet the receipt is still reported to receivedUrl.
        Host.push(alert("4", "notificationAction", "SILENT", "receivedUrl", server.url("/received")));
        // The report is sent off the main thread, so the test polls until the server has recorded
        // it.
        Host.await(() -> server.requests.size() == 1);
        assertEquals(0, notifications.getActiveNotifications().length);
        // The report for this push gives notificationsEnabled as false, while the SHOW reports in
        // the other tests give it as true.
        assertFalse(new JSONObject(server.requests.get(0).body()).getBoolean("notificationsEnabled"));
    }

    @Test
    public void theReceiptReportCarriesTheDeviceStateAndAFailureGoesToSentry() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The active network is given Wi-Fi transport with internet, which the report must give as
        // network type WIFI.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Host.listen(activity, "SolvotiaSentryPlugin", "sentryMessage");

        // google.sent_time is in milliseconds; the report must turn it into an ISO-8601 UTC
        // instant.
        Host.push(alert("5", "receivedUrl", server.url("/received"), "google.sent_time", "1700000000000"));
        Host.await(() -> server.requests.size() == 1);
        ReportServer.Request report = server.requests.get(0);
        JSONObject body = new JSONObject(report.body());
        // The device id is the ANDROID_ID that Host wrote before the process start.
        assertEquals("device-1", body.getString("deviceId"));
        assertTrue(body.has("deviceTime"));
        assertEquals("26.5", body.getString("appVersion"));
        assertEquals("394", body.getString("buildNumber"));
        assertTrue(body.getBoolean("notificationsEnabled"));
        assertEquals(0, body.getInt("androidNotificationVolume"));
        assertTrue(body.getBoolean("androidBatteryOptimizationEnabled"));
        assertFalse(body.getBoolean("androidBackgroundDataRestrictionEnabled"));
        assertEquals("WIFI", body.getString("androidNetworkStatusType"));
        assertEquals("2023-11-14T22:13:20Z", body.getString("firebaseSentTime"));
        // The version, build and platform also go out as request headers, and a device model
        // header must be present.
        assertEquals("26.5", report.headers().getFirst("X-Solvotia-App-Version"));
        assertEquals("394", report.headers().getFirst("X-Solvotia-App-Build"));
        assertEquals("android", report.headers().getFirst("X-Solvotia-App-Platform"));
        assertNotNull(report.headers().getFirst("X-Solvotia-App-Model"));

        // From here the server answers 500, so the request fails with a Volley ServerError that
        // the app passes on as a sentryMessage event.
        server.status = 500;
        Host.push(alert("6", "receivedUrl", server.url("/failing")));
        // Slashes are escaped because the URL reaches the WebView inside JSON, which writes each /
        // as \/.
        Host.awaitJs(activity, "\"callbackId\":\"sentryMessage\"", "Failed to send request to " + server.url("/failing").replace("/", "\\/"),
                "com.android.volley.ServerError");
    }

    @Test
    public void theResolveButtonReportsAndRemovesTheAlertAndALoneSummary() throws Exception {
        Host.push(alert("1", "resolveUrl", server.url("/resolve/1")));
        Host.push(alert("2", "resolveUrl", server.url("/resolve/2")));
        // Sending the resolve action of alert 1 must report to its own resolve URL and remove only
        // that alert.
        posted(1).actions[0].actionIntent.send();
        Host.await(() -> server.requests.size() == 1);
        assertEquals("/resolve/1", server.requests.get(0).path());
        assertTrue(new JSONObject(server.requests.get(0).body()).getBoolean("notificationsEnabled"));
        assertNull(posted(1));
        // The summary stays while alert 2 is still shown.
        assertNotNull(summary());

        posted(2).actions[0].actionIntent.send();
        Host.await(() -> server.requests.size() == 2);
        // Resolving the last alert removes it and the summary left alone with it.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void aForcedWakeUpWakesAScreenThatStaysOff() {
        // The screen is off and the device not interactive, which is the state in which a wake-up
        // is wanted.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        Host.push(alert("8", "forceScreenWakeup", "false"));
        // With forceScreenWakeup false no screen lock is taken; true must take it and keep it
        // held.
        assertFalse(screenWakeLockHeld());
        Host.push(alert("9", "forceScreenWakeup", "true"));
        assertTrue(screenWakeLockHeld());
    }

    /**
     * Only the latest wake lock is checked, and only when it is held under the notification lock's
     * tag, so other locks are ignored.
     */
    private static boolean screenWakeLockHeld() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld() && "com.solvotia.care:notificationLock".equals(shadowOf(lock).getTag());
    }

    @Test
    public void aPushWithoutDataAndALoweredPriorityGoToSentry() {
        Host.listen(activity, "SolvotiaSentryPlugin", "sentryMessage");
        // A push with an empty bundle must raise a warning-severity message instead of a
        // notification.
        Host.push(new Bundle());
        Host.awaitJs(activity, "RemoteMessage with no data received", "\"severity\":\"warning\"");
        // A push whose priority was lowered from high to normal must be reported with the priority
        // it arrived with.
        Host.push(alert("9", "google.priority", "normal", "google.original_priority", "high"));
        Host.awaitJs(activity, "Received push notification for alert 9 with priority 2");
    }

    @Test
    public void aTokenRefreshReachesTheWebLayer() {
        Host.listen(activity, "PushNotifications", "registration");
        // The NEW_TOKEN intent is handed straight to the service, with no broadcast, and its token
        // must reach the registration listener as its value.
        Robolectric.setupService(SolvotiaFirebaseMessageService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        Host.awaitJs(activity, "\"callbackId\":\"registration\"", "\"value\":\"token-1\"");
    }
}
