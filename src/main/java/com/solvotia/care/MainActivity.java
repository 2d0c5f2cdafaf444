/*
 * Hosts the Capacitor web app and adds native setup around it: it registers two plugins, asks for
 * notification permission on Android 13 and later, creates notification channels, and may hold a
 * Wi-Fi lock when no SIM is detected or mobile data is off. After start-up, configuration changes
 * call setDarkMode, which keeps the WebView and the system bar look in step with the night-mode
 * flag. The Wi-Fi lock is the only state kept across calls: it is created at most once per
 * activity and released in onDestroy if still held.
 */
package com.solvotia.care;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;
import com.solvotia.care.helper.AppLogger;
import com.solvotia.care.helper.NotificationChannelHelper;
import com.solvotia.care.plugins.capacitor.PushNotificationsPlugin;
import com.solvotia.care.plugins.capacitor.SolvotiaSentryPlugin;

public class MainActivity extends BridgeActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Stays null unless checkMobileNetworkSettings finds no usable mobile data; its null check
     * there stops a second lock being created.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * Registered in a field initializer because androidx requires registration before the activity
     * reaches STARTED, which lets onCreate launch it.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // If the result has no entry for the permission, get returns null and neither
                // check matches, so nothing happens; a grant creates the channels again after
                // onCreate already did.
                if (Boolean.TRUE.equals(result.get(Manifest.permission.POST_NOTIFICATIONS))) {
                    createNotificationChannels();
                }
                // A denial only shows a one-button dialog with localized text; the permission is
                // not requested again here.
                if (Boolean.FALSE.equals(result.get(Manifest.permission.POST_NOTIFICATIONS))) {
                    AlertDialog permissionDialog = new AlertDialog.Builder(MainActivity.this).create();
                    permissionDialog.setTitle(getApplicationContext().getString(R.string.PERMISSONS_DIALOG_TITLE));
                    permissionDialog.setMessage(getApplicationContext().getString(R.string.PERMISSONS_DIALOG_BODY));
                    permissionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialog, which) ->
                            dialog.dismiss());
                    permissionDialog.show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Capacitor's BridgeActivity builds its bridge inside super.onCreate from the plugins
        // registered so far, so both are registered first.
        registerPlugin(PushNotificationsPlugin.class);
        registerPlugin(SolvotiaSentryPlugin.class);
        super.onCreate(savedInstanceState);
        // Runtime notification permission exists only from Android 13 (TIRAMISU); older versions
        // skip the request and just create channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                AppLogger.d(LOG_TAG, "Notification permission granted");
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        }
        createNotificationChannels();
        checkMobileNetworkSettings();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        AppLogger.d(LOG_TAG, "Config has changed:" + newConfig.toString());
        // Only the night bits are compared: for example uiMode 0x21 masked with 0x30 gives 0x20,
        // which equals UI_MODE_NIGHT_YES, so dark mode is set.
        boolean isDarkModeSet = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        setDarkMode(isDarkModeSet);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void checkMobileNetworkSettings() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean isMobileDataEnabled = telephonyManager.isDataEnabled();
        int simStateSlot0 = telephonyManager.getSimState(0);
        int simStateSlot1 = telephonyManager.getSimState(1);

        // The lock is taken when both SIM slots report absent or unknown, or whenever mobile data
        // is disabled; any other state in either slot with data on skips it.
        if (((simStateSlot0 == TelephonyManager.SIM_STATE_ABSENT || simStateSlot0 == TelephonyManager.SIM_STATE_UNKNOWN)
                && (simStateSlot1 == TelephonyManager.SIM_STATE_ABSENT || simStateSlot1 ==
                TelephonyManager.SIM_STATE_UNKNOWN)) || !isMobileDataEnabled) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiLock == null) {
                // High-performance mode keeps Wi-Fi active while the lock is held, which lasts
                // until onDestroy.
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.solvotia.care:wifiLock");
                wifiLock.acquire();
                AppLogger.d(LOG_TAG, "No sim card or mobile data disabled. Wifi lock acquired.");
            }
        }
    }

    private void createNotificationChannels() {
        NotificationChannelHelper.createInitialNotificationChannels(getApplicationContext());
    }

    private void setDarkMode(boolean enabled) {
        WebSettings settings = this.bridge.getWebView().getSettings();

        View decor = getWindow().getDecorView();
        final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(),
                getWindow().getDecorView());
        final int sdkVersion = Build.VERSION.SDK_INT;

        // Below Android 10 (Q) WebView force-dark is not used, so a 'dark' class is toggled on the
        // page body instead; the null callback ignores the script's result.
        if (enabled) {
            // Dark Mode
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                AppLogger.d(LOG_TAG, "Enabling force dark mode for webview");
                settings.setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                this.bridge.getWebView().evaluateJavascript("document.body.classList.toggle('dark', true);", null);
            }
            // light status bar icons
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Icon colour is set through both the legacy decor flag and the insets controller; the
            // light branch mirrors this with white and dark icons.
            insetsController.setAppearanceLightStatusBars(false);
            insetsController.setAppearanceLightNavigationBars(false);

            getWindow().setStatusBarColor(getColor(R.color.darkModeStatusBar));
        } else {
            // Light Mode
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                AppLogger.d(LOG_TAG, "Disabling force dark mode for webview");
                settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            } else {
                this.bridge.getWebView().evaluateJavascript("document.body.classList.toggle('dark', false);", null);
            }
            // dark status bar icons
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            getWindow().setStatusBarColor(Color.WHITE);
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        }
    }
}
