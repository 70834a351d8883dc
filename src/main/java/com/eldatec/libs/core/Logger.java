package com.eldatec.libs.core;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * The library's log: each line is tagged with the simple class name of the object that logs it.
 * A message without format specifiers gets its arguments appended instead.
 */
public class Logger {

    public static void log(Object source, String message, Object... args) {
        Log.d(tag(source), format(message, args));
    }

    public static void warn(Object source, String message, Object... args) {
        Log.w(tag(source), format(message, args));
    }

    public static void warn(Object source, Throwable error) {
        Log.w(tag(source), error);
    }

    private static String tag(Object source) {
        return source == null ? "eldatec" : source.getClass().getSimpleName();
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        if (message.indexOf('%') < 0) {
            return message + Arrays.toString(args);
        }
        return String.format(Locale.US, message, args);
    }
}
