/*
 * setApplicationContext keeps context.getApplicationContext(), so an activity passed in is not
 * held. Until it has run, getApplicationContext returns null.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Holds the application context that the caller hands in, and the one background handler.
 */
public class GlobalHolder {
    private static Context applicationContext;
    private static Handler backgroundHandler;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. Posts from anywhere then
     * run one at a time, in order, on it.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("zeus-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
