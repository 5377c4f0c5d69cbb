/*
 * Each method passes its arguments unchanged to the android.util.Log method of the same level and
 * shape. Nothing is filtered, formatted or checked against a log level.
 */
package com.syvatro.ezdo.util;

/**
 * Static wrapper over android.util.Log. The one-argument forms log under a common tag.
 */
public final class Log {

    /**
     * Only d(String) and e(String) use this tag; every other form takes the caller's tag.
     */
    private static final String TAG = "Ezdo";

    /**
     * Private, so the class is never instantiated and is used only through static calls.
     */
    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        android.util.Log.wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        android.util.Log.wtf(tag, msg, tr);
    }

}
