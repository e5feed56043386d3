package com.miui.zeus.utils;

public class TimeUtils {
    public static final long ONE_SECOND = 1000;
    public static final long ONE_DAY = ONE_SECOND * 60 * 60 * 24;

    /**
     * Whether more than period milliseconds have passed since time.
     */
    public static boolean isExpired(long time, long period) {
        // Strictly greater: exactly period milliseconds later is not yet expired.
        return System.currentTimeMillis() - time > period;
    }
}
