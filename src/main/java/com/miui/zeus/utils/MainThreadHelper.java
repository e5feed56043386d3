package com.miui.zeus.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHelper {

    /**
     * Runs the runnable at once on the main thread, else posts it to the main looper.
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; elsewhere it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
