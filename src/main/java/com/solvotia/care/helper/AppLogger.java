/*
 * Both d overloads take a tag, message and optional throwable and discard them.
 */
package com.solvotia.care.helper;

/**
 * No-op logger.
 */
public class AppLogger {

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable t) {
    }

}
