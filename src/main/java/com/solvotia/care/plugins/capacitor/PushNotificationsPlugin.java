/*
 * Bridges Firebase Cloud Messaging to the web layer as a Capacitor plugin. register fetches an FCM
 * token and reports it, or the failure, to JavaScript listeners as events, and unregister turns
 * off auto-init and deletes the token. The static entry points onNewToken and notificationReceived
 * let native code without a plugin reference reach the live instance through the bridge saved in
 * load, and they drop the event when that lookup fails. removeAllDeliveredNotifications clears the
 * notification shade at once, or defers the clearing to a single-thread scheduler when a
 * notification was shown less than four seconds ago.
 */
package com.solvotia.care.plugins.capacitor;

import android.app.NotificationManager;
import android.content.Context;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvotia.care.SolvotiaApplication;
import com.solvotia.care.helper.AppLogger;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@CapacitorPlugin(name = "PushNotifications", permissions = { @Permission(alias = "receive", strings = {}) })
public class PushNotificationsPlugin extends Plugin {
    private static final String LOG_TAG = PushNotificationsPlugin.class.getSimpleName();

    private static final String EVENT_TOKEN_CHANGE = "registration";
    private static final String EVENT_TOKEN_ERROR = "registrationError";
    private static final int MAX_RETRIES = 3;

    private static final Duration MIN_NOTIFICATION_DURATION = Duration.ofSeconds(4);
    // Volatile because the scheduled task clears it on the executor thread while plugin calls read
    // it on another thread. While it is true, further clean-up requests only resolve, so at most
    // one scheduler is pending.
    private volatile boolean schedulerRunning = false;
    private ScheduledExecutorService scheduler;
    // Counts reschedules of the deferred clean-up and is reset to 0 when the clean-up finally
    // runs, so each deferred clean-up gets at most MAX_RETRIES extra delays.
    private int retryCount = 0;

    public static Bridge staticBridge = null;

    public NotificationManager notificationManager;

    @Override
    public void load() {
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept static so the static entry points, which run without a plugin reference, can find
        // this instance through the bridge.
        staticBridge = this.bridge;
    }

    @PluginMethod
    public void register(PluginCall call) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.setAutoInitEnabled(true);
        messaging
            .getToken()
            .addOnCompleteListener(
                task -> {
                    // On failure the exception text is forwarded, or a fixed message when no
                    // exception is attached, and the method returns so no registration event is
                    // sent.
                    if (!task.isSuccessful()) {
                        AppLogger.d(LOG_TAG, "Fetching FCM registration token failed", task.getException());
                        if (task.getException() != null) {
                            sendError(task.getException().getLocalizedMessage());
                        } else {
                            sendError("Fetching FCM registration token failed");
                        }
                        return;
                    }

                    sendToken(task.getResult());
                }
            );

        // Resolves before the token arrives; the token or error reaches JavaScript later through
        // the registration or registrationError listener.
        call.resolve();
    }

    @PluginMethod
    public void unregister(PluginCall call) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseMessaging.getInstance().deleteToken();
        call.resolve();
    }

    @PluginMethod
    public void getDeliveredNotifications(PluginCall call) {
        // This resolves the response to avoid blocking calls
        call.resolve();
    }

    @PluginMethod
    public void removeDeliveredNotifications(PluginCall call) {
        // This resolves the response to avoid blocking calls
        call.resolve();
    }

    @PluginMethod
    public void removeAllDeliveredNotifications(PluginCall call) {
        if (!schedulerRunning) {
            // Example: a notification shown 2 s ago gives 2 s < 4 s, so clearing is deferred. With
            // no recorded notification the EPOCH fallback gives a huge duration, so everything is
            // cancelled at once.
            if (getDurationDiffBetweenLastNotification().compareTo(MIN_NOTIFICATION_DURATION) >= 0) {
                AppLogger.d(LOG_TAG, "Clean up all push notifications without delay");
                notificationManager.cancelAll();
            } else {
                // the last notification just arrived
                AppLogger.d(LOG_TAG, "Last push notification just arrived, schedule clean up.");
                // The flag is set before the scheduler is created so that repeated calls during
                // the wait neither replace nor leak it.
                schedulerRunning = true;
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduleNotificationCleanUpTask();
            }
        }
        call.resolve();
    }

    @PluginMethod
    public void createChannel(PluginCall call) {
        call.resolve();
    }

    @PluginMethod
    public void deleteChannel(PluginCall call) {
        call.resolve();
    }

    @PluginMethod
    public void listChannels(PluginCall call) {
        call.resolve();
    }

    public void sendToken(String token) {
        JSObject data = new JSObject();
        data.put("value", token);
        notifyListeners(PushNotificationsPlugin.EVENT_TOKEN_CHANGE, data, true);
    }

    public void sendError(String error) {
        JSObject data = new JSObject();
        data.put("error", error);
        notifyListeners(PushNotificationsPlugin.EVENT_TOKEN_ERROR, data, true);
    }

    public void sendNotificationReceived(JSObject data) {
        notifyListeners("pushNotificationReceived", data, true);
    }

    public static void onNewToken(String token) {
        PushNotificationsPlugin pushNotificationsPlugin = PushNotificationsPlugin.getPushNotificationsInstance();

        if (pushNotificationsPlugin == null) {
            return;
        }

        pushNotificationsPlugin.sendToken(token);
    }

    public static void notificationReceived(String roomId) {
        PushNotificationsPlugin pushNotificationsPlugin = PushNotificationsPlugin.getPushNotificationsInstance();

        if (pushNotificationsPlugin == null) {
            return;
        }

        JSObject data = new JSObject();
        JSObject notification = new JSObject();
        notification.put("roomId", roomId);
        data.put("data", notification);

        pushNotificationsPlugin.sendNotificationReceived(data);
    }

    public static PushNotificationsPlugin getPushNotificationsInstance() {
        // Returns null before the plugin has loaded or when the web view is gone; callers treat
        // null as "drop the event".
        if (PushNotificationsPlugin.staticBridge == null || PushNotificationsPlugin.staticBridge.getWebView() == null) {
            return null;
        }

        PluginHandle handle = PushNotificationsPlugin.staticBridge.getPlugin("PushNotifications");

        if (handle == null) {
            return null;
        }

        return (PushNotificationsPlugin) handle.getInstance();
    }

    @Override
    protected void handleOnDestroy() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow discards the pending clean-up task so it cannot run after destruction.
            // The flag is reset so a later instance starts clean.
            scheduler.shutdownNow();
        }
        schedulerRunning = false;
        super.handleOnDestroy();
    }

    private Duration getDurationDiffBetweenLastNotification() {
        // A missing timestamp falls back to EPOCH, so "never shown" counts as long ago.
        return Duration.between(
            Optional
                .ofNullable(SolvotiaApplication.getInstance().getLastNotificationDisplayed())
                .orElse(Instant.EPOCH),
            Instant.now()
        );
    }

    private void scheduleNotificationCleanUpTask() {
        // Each run waits 4 s. If a notification arrived within the last 4 s and fewer than 3
        // retries were used, the task waits again. In the worst case that is four runs, about 16
        // s, before cancelAll runs regardless. The executor is then shut down and the flag
        // cleared, so the next deferred request creates a fresh scheduler.
        scheduler.schedule(
            () -> {
                // If the last notification was displayed recently, wait some seconds more and try again
                if (
                    getDurationDiffBetweenLastNotification().compareTo(MIN_NOTIFICATION_DURATION) < 0 &&
                    retryCount < MAX_RETRIES
                ) {
                    retryCount++;
                    AppLogger.d(
                        LOG_TAG,
                        "Last notification just arrived. Rescheduling notification clean up, attempt " + retryCount
                    );
                    scheduleNotificationCleanUpTask();
                } else {
                    retryCount = 0;
                    AppLogger.d(LOG_TAG, "Remove all active push notifications after delay");
                    notificationManager.cancelAll();
                    scheduler.shutdown();
                    schedulerRunning = false;
                }
            },
            MIN_NOTIFICATION_DURATION.toMillis(),
            TimeUnit.MILLISECONDS
        );
    }
}
