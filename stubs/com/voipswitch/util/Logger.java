/*
 * Uses one fixed tag. exception, logException and logFailure log at error level, while debugError
 * and debugException log at debug level.
 */
package com.voipswitch.util;

import android.util.Log;

/**
 * Stand-in for the maker's logging helper: every call hands on to android.util.Log.
 */
public final class Logger {
    private static final String TAG = "FusionTel";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(Throwable t) {
        Log.i(TAG, "", t);
    }

    public static void infoException(Throwable t) {
        Log.i(TAG, "", t);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logFailure(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void debugError(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void debugException(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }
}
