/*
 * debug and error pass the tag, message and throwable to Log.d and Log.e unchanged.
 */
package com.miui.zeus.logger;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
