package com.zalnovo.sparc.imsbyod.util;

/**
 * The app logs through this class rather than android.util.Log directly, so that logging can be
 * changed or silenced for every caller in one place.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    /**
     * Callers pass only the caught exception, so its own message stands in for the text.
     */
    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, tr);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
