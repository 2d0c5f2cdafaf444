/*
 * Process-wide singleton that keeps the device's ANDROID_ID, a lazily created Volley queue and the
 * time of the last shown notification, and reports push-notification delivery to a server.
 * onCreate must run first: it publishes the static instance used by getInstance, sets deviceId and
 * deletes the v3 notification channels. Both public send methods funnel into
 * sendPushNotificationRequest, which builds a JSON body and custom headers, wraps them in a
 * SolvotiaJsonObjectRequest with a short-timeout retry policy and queues it; success is only
 * logged, while failures are logged and reported through the Sentry plugin.
 */
package com.solvotia.care;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solvotia.care.helper.AppLogger;
import com.solvotia.care.notification.PushDeviceNetworkStatusType;
import com.solvotia.care.plugins.capacitor.SolvotiaSentryPlugin;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvotiaApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null if called before that has run.
     */
    private static SolvotiaApplication applicationInstance;
    private static final String LOG_TAG = SolvotiaApplication.class.getSimpleName();
    private static final int SOCKET_TIMEOUT_MS = 3000;
    private static final int RETRIES = 3;

    private String deviceId;
    private RequestQueue requestQueue;
    /**
     * Only stored and returned here; null until a caller sets it.
     */
    private Instant lastNotificationDisplayed = null;

    public synchronized static SolvotiaApplication getInstance() {
        return applicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationInstance = this;
        // Read once and sent as deviceId in every report.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        removeLegacyNotificationChannels();
    }

    private void removeLegacyNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // These nine fixed v3 channel ids are removed at each start; MainActivity creates the
        // current channels through NotificationChannelHelper.
        notificationManager.deleteNotificationChannel("solvotia-notification-alarm-legacy-v3");
        notificationManager.deleteNotificationChannel("solvotia-notification-alarm-standard-v3");
        notificationManager.deleteNotificationChannel("solvotia-notification-warning-legacy-v3");
        notificationManager.deleteNotificationChannel("solvotia-notification-warning-loud-v3");
        notificationManager.deleteNotificationChannel("solvotia-notification-warning-standard-v3");
        notificationManager.deleteNotificationChannel("solvotia-notification-immobility-warning-standard-v3");
        notificationManager.deleteNotificationChannel("notification_channel_solvotia_1-v3");
        notificationManager.deleteNotificationChannel("notification_channel_solvotia_2-v3");
        notificationManager.deleteNotificationChannel("notification_channel_solvotia_3-v3");
    }

    public Instant getLastNotificationDisplayed() {
        return lastNotificationDisplayed;
    }

    public void setLastNotificationDisplayed(Instant lastNotificationDisplayed) {
        this.lastNotificationDisplayed = lastNotificationDisplayed;
    }

    /**
     * Created on first call with the application context, then reused for every request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public void sendPushNotificationReceived(String endpoint,
                                             String appVersion,
                                             String buildNumber,
                                             long firebaseSentTime,
                                             boolean notificationsEnabled,
                                             Integer notificationVolume,
                                             Boolean batteryOptimizationEnabled,
                                             Boolean backgroundDataRestrictionEnabled,
                                             PushDeviceNetworkStatusType pushDeviceNetworkStatusType) {

        sendPushNotificationRequest(endpoint, appVersion, buildNumber,
                firebaseSentTime, notificationsEnabled, notificationVolume, batteryOptimizationEnabled,
                backgroundDataRestrictionEnabled, pushDeviceNetworkStatusType);
    }

    /**
     * A resolved report carries only deviceId, deviceTime and notificationsEnabled true: the other
     * nulls drop out of the body because JSONObject.put removes a key given null, and
     * firebaseSentTime is skipped by its null check.
     */
    public void sendPushNotificationResolved(String endpoint) {
        sendPushNotificationRequest(endpoint, null, null, null, true, null, null, null, null);
    }

    private void sendPushNotificationRequest(String endpoint,
                                             String appVersion,
                                             String buildNumber,
                                             Long firebaseSentTime,
                                             boolean notificationsEnabled,
                                             Integer notificationVolume,
                                             Boolean batteryOptimizationEnabled,
                                             Boolean backgroundDataRestrictionEnabled,
                                             PushDeviceNetworkStatusType pushDeviceNetworkStatusType) {
        try {
            JSONObject data = new JSONObject();
            data.put("deviceId", deviceId);
            // Instant values are written out through their toString, giving ISO-8601 text.
            data.put("deviceTime", Instant.now());
            data.put("appVersion", appVersion);
            data.put("buildNumber", buildNumber);
            data.put("notificationsEnabled", notificationsEnabled);
            data.put("androidNotificationVolume", notificationVolume);
            data.put("androidBatteryOptimizationEnabled", batteryOptimizationEnabled);
            data.put("androidBackgroundDataRestrictionEnabled", backgroundDataRestrictionEnabled);
            data.put("androidNetworkStatusType", pushDeviceNetworkStatusType);
            // Boxed so the resolved path can pass null; the epoch milliseconds become an Instant
            // so they are written in the same text form as deviceTime.
            if (firebaseSentTime != null) {
                data.put("firebaseSentTime", Instant.ofEpochMilli(firebaseSentTime));
            }

            JsonObjectRequest request = new SolvotiaJsonObjectRequest(Request.Method.POST,
                    buildSolvotiaRequestHeaders(appVersion, buildNumber),
                    endpoint,
                    data,
                    response -> AppLogger.d(LOG_TAG, "Successfully sent request to " + endpoint),
                    error -> {
                        SolvotiaSentryPlugin.sendExceptionMessageToSentry("Failed to send request to " + endpoint, error);
                        AppLogger.d(LOG_TAG, "Failed to send request to " + endpoint, error);
                    });
            // Volley adds timeout times multiplier on each retry, so with 3000 ms, three retries
            // and the default multiplier of 1 the attempts wait 3000, 6000, 12000 and 24000 ms
            // before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // getInstance returns this same object once onCreate has run, so the shared queue is
            // used.
            SolvotiaApplication.getInstance().getRequestQueue().add(request);
        } catch (JSONException e) {
            SolvotiaSentryPlugin.sendExceptionMessageToSentry("Failed to create json object", e);
            AppLogger.d(LOG_TAG, "Failed to create json object", e);
        }
    }

    /**
     * Version and build headers hold whatever the caller passed, null on the resolved path; model
     * and platform are always set.
     */
    private Map<String, String> buildSolvotiaRequestHeaders(String appVersion, String buildNumber) {
        Map<String, String> appInfoHeader = new HashMap<>();
        appInfoHeader.put("X-Solvotia-App-Version", appVersion);
        appInfoHeader.put("X-Solvotia-App-Build", buildNumber);
        appInfoHeader.put("X-Solvotia-App-Model", Build.MODEL);
        appInfoHeader.put("X-Solvotia-App-Platform", "android");

        return appInfoHeader;
    }
}
