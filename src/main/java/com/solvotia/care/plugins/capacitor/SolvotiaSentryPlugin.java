/*
 * Forwards native error reports to JavaScript as sentryMessage events, so the web layer does the
 * actual Sentry reporting. load stores the bridge in a static field, and the static helpers use it
 * to find the live plugin instance. They drop the report when no bridge, web view or plugin handle
 * exists. Plain messages carry text and severity; exceptions carry the message, the exception's
 * own message, its class name and a newline-joined stack trace.
 */
package com.solvotia.care.plugins.capacitor;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Arrays;
import java.util.stream.Collectors;

@CapacitorPlugin(name = "SolvotiaSentryPlugin")
public class SolvotiaSentryPlugin extends Plugin {
    private static final String EVENT_SENTRY_MESSAGE = "sentryMessage";

    /**
     * Static so that native code without a plugin reference can reach the plugin. Each load
     * overwrites it with the current bridge.
     */
    public static Bridge staticBridge = null;

    @Override
    public void load() {
        staticBridge = this.bridge;
    }

    public static void sendErrorMessageToSentry(String error, String severity) {
        SolvotiaSentryPlugin sentryPlugin = SolvotiaSentryPlugin.getSolvotiaSentryInstance();

        if (sentryPlugin == null) {
            return;
        }

        sentryPlugin.sendSentryErrorMessage(error, severity);
    }

    /**
     * Same lookup as sendErrorMessageToSentry, so exceptions raised before the plugin loads are
     * not reported.
     */
    public static void sendExceptionMessageToSentry(String error, Exception e) {
        SolvotiaSentryPlugin sentryPlugin = SolvotiaSentryPlugin.getSolvotiaSentryInstance();

        if (sentryPlugin == null) {
            return;
        }

        sentryPlugin.sendSentryException(error, e);
    }

    public void sendSentryErrorMessage(String error, String severity) {
        JSObject data = new JSObject();
        data.put("message", error);
        data.put("severity", severity);

        // The last argument makes the bridge keep events that fire before any listener is
        // attached.
        notifyListeners(SolvotiaSentryPlugin.EVENT_SENTRY_MESSAGE, data, true);
    }

    public void sendSentryException(String error, Exception e) {
        JSObject data = new JSObject();
        data.put("message", error);
        data.put("exceptionMessage", e.getMessage());
        data.put("stackTrace", stacktraceToString(e.getStackTrace()));
        data.put("exception", e.getClass().getName());

        notifyListeners(SolvotiaSentryPlugin.EVENT_SENTRY_MESSAGE, data, true);
    }

    public static SolvotiaSentryPlugin getSolvotiaSentryInstance() {
        // Null before load or once the web view is gone, which makes both static senders return
        // without doing anything.
        if (SolvotiaSentryPlugin.staticBridge == null || SolvotiaSentryPlugin.staticBridge.getWebView() == null) {
            return null;
        }

        PluginHandle handle = SolvotiaSentryPlugin.staticBridge.getPlugin("SolvotiaSentryPlugin");

        if (handle == null) {
            return null;
        }

        return (SolvotiaSentryPlugin) handle.getInstance();
    }

    private String stacktraceToString(StackTraceElement[] stackTrace) {
        // Puts each frame's toString on its own line; an empty trace gives an empty string.
        return Arrays.stream(stackTrace).map(StackTraceElement::toString).collect(Collectors.joining("\n"));
    }
}
