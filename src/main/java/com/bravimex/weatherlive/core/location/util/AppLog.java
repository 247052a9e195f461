/*
 * A static wrapper around android.util.Log whose per-level switches are fixed once in the static
 * initializer. Debug, warn and error follow Log.isLoggable for the "Logger" tag or forceLog. Info,
 * and log and logFormat that delegate to it, follow forceLog alone. forceLog is never assigned
 * here, so it stays false.
 */
package com.bravimex.weatherlive.core.location.util;

import android.util.Log;

import java.util.Locale;

public class AppLog {
    private static String tag = "Logger";

    private static boolean forceLog;

    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warnEnabled;
    private static boolean errorEnabled;

    static {
        isLoggable(Log.VERBOSE);
        debugEnabled = isLoggable(Log.DEBUG);
        // Info ignores isLoggable entirely and depends only on forceLog.
        infoEnabled = forceLog;
        warnEnabled = isLoggable(Log.WARN);
        errorEnabled = isLoggable(Log.ERROR);
    }

    /**
     * Checks the class's fixed "Logger" tag, not the tag passed to the logging methods, so raising
     * a caller's own tag level changes nothing.
     */
    private static boolean isLoggable(int level) {
        return forceLog
                || Log.isLoggable(tag, level);
    }

    public static void ignore(@SuppressWarnings("unused") String msg) {}

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator for %f on every device locale. When the
     * level is off, the string is never formatted.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (errorEnabled) {
            Log.e(tag, String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (infoEnabled) {
            Log.i(tag, String.format(Locale.ENGLISH, format, args));
        }
    }

    /**
     * Delegates to info, so its output follows infoEnabled.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        infoFormat(tag, format, args);
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void warnFormat(String tag, String format, Object... args) {
        if (warnEnabled) {
            Log.w(tag, String.format(Locale.ENGLISH, format, args));
        }
    }
}
