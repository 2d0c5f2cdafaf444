package com.solvotia.care;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.provider.FirebaseInitProvider;
import com.solvotia.care.notification.SolvotiaFirebaseMessageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, which Android does on a device: Robolectric has created the
 * application from the manifest; this creates its content providers and gives the device a
 * WebView, then launches the app as the launcher does.
 */
public final class Host {
    private Host() {
    }

    private static Context startProcess() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solvotia.care.firebaseinitprovider");
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "124.0.6367.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // A device has its ANDROID_ID before the app starts; Robolectric's gets one only now, so
        // the process starts again with it.
        SolvotiaApplication app = (SolvotiaApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.onCreate();
        return app;
    }

    public static ActivityController<MainActivity> launch() {
        Context app = startProcess();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the main looper until done holds, while other threads work; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        await(done, () -> "");
    }

    private static void await(BooleanSupplier done, Supplier<String> what) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail(what.get());
    }

    private static int messageId;

    /**
     * Hands a push over as Google Play services does on a device: the RECEIVE broadcast goes to
     * Firebase's receiver, and the messaging service intent that it queues is started. Its other
     * started intents, such as its call to Google Play services, are passed over.
     */
    public static void push(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app, FirebaseInstanceIdReceiver.class)
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("google.message_id", "m" + ++messageId)
                .putExtras(extras));
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && "com.google.firebase.MESSAGING_EVENT".equals(next.getAction())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        ServiceController<?> service = Robolectric.buildService(SolvotiaFirebaseMessageService.class, started[0])
                .create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Calls a plugin method as the web layer does, through the bridge's "androidBridge" interface. */
    public static void call(MainActivity activity, String pluginId, String method, String callbackId, String options) {
        MessageHandler handler = (MessageHandler) shadowOf(webView(activity)).getJavascriptInterface("androidBridge");
        handler.postMessage("{\"type\":\"message\",\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    }

    /** Adds a listener as the web layer does; its events come back under the event's name as callback id. */
    public static void listen(MainActivity activity, String pluginId, String event) {
        call(activity, pluginId, "addListener", event, "{\"eventName\":\"" + event + "\"}");
    }

    private static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    /** Waits until the JavaScript last sent to the WebView holds all the given parts. */
    public static void awaitJs(MainActivity activity, String... parts) {
        await(() -> {
            String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
            return js != null && Arrays.stream(parts).allMatch(js::contains);
        }, () -> "Last JavaScript: " + shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }
}
