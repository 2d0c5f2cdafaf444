package com.solvotia.care;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a run, which Android does on a device: Robolectric has created the
 * application from the manifest; this creates its content providers and gives the device a
 * WebView, then launches the app as the launcher does.
 */
public final class Host {
    private Host() {
    }

    public static Context startProcess() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solvotia.care.firebaseinitprovider");
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "124.0.6367.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return RuntimeEnvironment.getApplication();
    }

    public static ActivityController<MainActivity> launch() {
        Context app = startProcess();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }
}
