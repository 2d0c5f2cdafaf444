/*
 * Calls the PushNotifications and sentry plugins through the Capacitor bridge, as the web layer
 * does, and waits for the JavaScript the bridge sends back. The tests cover register and its token
 * error, unregister turning Firebase auto-init off, and removeAllDeliveredNotifications, whose
 * clean-up waits while an alert was shown only just before. They also check that destroying the
 * activity drops a pending clean-up and that sentry messages queue until a listener is added. Each
 * test gets a fresh launch, and setLastNotificationDisplayed on the application steers the timing
 * of the clean-up.
 */
package com.solvotia.care.plugins.capacitor;

import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvotia.care.Host;
import com.solvotia.care.MainActivity;
import com.solvotia.care.SolvotiaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plugins, called through the Capacitor bridge as the web layer calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void launch() {
        controller = Host.launch();
        activity = controller.get();
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /**
     * The method name doubles as callback id, so the resolve can be matched to this call in the
     * JavaScript.
     */
    private void callAndAwaitResolve(String method) {
        Host.call(activity, "PushNotifications", method, method, "{}");
        Host.awaitJs(activity, "\"callbackId\":\"" + method + "\"", "\"success\":true");
    }

    /**
     * A minimal SHOW push with the warning sound, checked to leave exactly one notification to
     * clear.
     */
    private void showAlert() {
        Bundle data = new Bundle();
        data.putString("notificationAction", "SHOW");
        data.putString("notificationSound", "standard_warning.wav");
        Host.push(data);
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void registerResolvesAtOnceThenReportsTheTokenError() {
        Host.listen(activity, "PushNotifications", "registrationError");
        callAndAwaitResolve("register");
        // Under Robolectric the token request fails with this error, which comes to the listener
        // after register has already resolved.
        Host.awaitJs(activity, "\"callbackId\":\"registrationError\"", "MISSING_INSTANCEID_SERVICE\"}");
    }

    @Test
    public void unregisterResolvesAndTurnsAutoInitOff() {
        callAndAwaitResolve("register");
        callAndAwaitResolve("unregister");
        // After unregister, Firebase auto-init must be off.
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void theOtherMethodsResolveAtOnce() {
        for (String method : new String[]{"getDeliveredNotifications", "removeDeliveredNotifications", "createChannel",
                "deleteChannel", "listChannels"}) {
            callAndAwaitResolve(method);
        }
    }

    @Test
    public void removeAllClearsAtOnceWhenTheLastAlertWasShownFourSecondsAgo() {
        showAlert();
        // The last alert was shown 4 s ago, so the clean-up runs at once.
        SolvotiaApplication.getInstance().setLastNotificationDisplayed(Instant.now().minusSeconds(4));
        callAndAwaitResolve("removeAllDeliveredNotifications");
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void removeAllClearsLaterWhenAnAlertWasJustShownRecheckingAtMostThreeTimes() throws Exception {
        showAlert();
        Instant start = Instant.now();
        // The call resolves at once even though the clearing of the alert is put off.
        callAndAwaitResolve("removeAllDeliveredNotifications");
        // The alert stays "just shown" at every re-check, so only the retry limit ends the wait.
        SolvotiaApplication.getInstance().setLastNotificationDisplayed(Instant.now().plusSeconds(3600));
        Host.call(activity, "PushNotifications", "removeAllDeliveredNotifications", "again", "{}");
        Host.awaitJs(activity, "\"callbackId\":\"again\"", "\"success\":true");
        // After 11 s the alert must still be there, since the re-checks keep finding it just
        // shown.
        Thread.sleep(11000);
        assertEquals(1, notifications.getActiveNotifications().length);
        Host.await(() -> notifications.getActiveNotifications().length == 0);
        Duration waited = Duration.between(start, Instant.now());
        // The clearing must come at least 16 s and less than 19 s after the first call, which
        // bounds the number and spacing of the re-checks.
        assertTrue(waited.toString(), waited.compareTo(Duration.ofSeconds(16)) >= 0 && waited.compareTo(Duration.ofSeconds(19)) < 0);
    }

    @Test
    public void destroyingTheActivityDropsThePendingCleanUp() throws Exception {
        showAlert();
        callAndAwaitResolve("removeAllDeliveredNotifications");
        controller.destroy();
        // After 4.5 s the alert is still shown, so destroying the activity dropped the clean-up.
        Thread.sleep(4500);
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void sentryMessagesReachTheWebLayerAndWaitForTheFirstListener() {
        // Sent before any listener exists; the message must be kept and delivered once the first
        // listener is added.
        SolvotiaSentryPlugin.sendErrorMessageToSentry("sent before any listener", "error");
        Host.listen(activity, "SolvotiaSentryPlugin", "sentryMessage");
        Host.awaitJs(activity, "\"callbackId\":\"sentryMessage\"", "\"message\":\"sent before any listener\"", "\"severity\":\"error\"");

        SolvotiaSentryPlugin.sendExceptionMessageToSentry("failed", new IllegalStateException("bad state"));
        // An exception message also carries the exception's message and class and a stack line
        // naming this test method.
        Host.awaitJs(activity, "\"message\":\"failed\"", "\"exceptionMessage\":\"bad state\"",
                "\"exception\":\"java.lang.IllegalStateException\"", "PluginTest.sentryMessagesReachTheWebLayer");
    }
}
