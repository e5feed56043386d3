/*
 * Compares the caller's looper with the main looper, so a thread with no looper passes.
 */
package com.miui.zeus.utils.android;

import android.os.Looper;

public class ThreadAssert {

    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This must not run on the main thread.");
        }
    }
}
