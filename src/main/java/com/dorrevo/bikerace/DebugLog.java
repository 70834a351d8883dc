package com.dorrevo.bikerace;

import android.util.Log;

/**
 * Debug logging wrapper around android.util.Log
 * Logging is currently disabled
 */
public class DebugLog {

    /** Log a verbose message */
    public static void logVerbose(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.v(tag, message);
        }
    }

    /** Log a verbose message with throwable */
    public static void logVerboseWithError(String tag, String message, Throwable t) {
        if (isLoggingEnabled()) {
            Log.v(tag, message, t);
        }
    }

    /** Log a debug message */
    public static void logDebug(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.d(tag, message);
        }
    }

    /** Log a debug message with throwable */
    public static void logDebugWithError(String tag, String message, Throwable t) {
        if (isLoggingEnabled()) {
            Log.d(tag, message, t);
        }
    }

    /** Log an info message */
    public static void logInfo(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.i(tag, message);
        }
    }

    /** Log a warning message */
    public static void logWarning(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.w(tag, message);
        }
    }

    /** Log a warning message with throwable */
    public static void logWarningWithError(String tag, String message, Throwable t) {
        if (isLoggingEnabled()) {
            Log.w(tag, message, t);
        }
    }

    /** Log a warning with exception */
    public static void logWarningException(String tag, Throwable t) {
        // This overload logs only the throwable, with no message.
        if (isLoggingEnabled()) {
            Log.w(tag, t);
        }
    }

    /** Log an info text message */
    public static void logInfoText(String tag, String message) {
        // This gives the same output as logInfo.
        if (isLoggingEnabled()) {
            Log.i(tag, message);
        }
    }

    /** Log an error message with throwable */
    public static void logError(String tag, String message, Throwable t) {
        if (isLoggingEnabled()) {
            Log.e(tag, message, t);
        }
    }

    /** Check if logging is enabled */
    private static boolean isLoggingEnabled() {
        // Always false, so every method here is a no-op, but callers still build their message
        // strings before calling.
        return false;
    }
}
