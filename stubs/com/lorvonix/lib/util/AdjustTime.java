// Stand-in for the host app's server-adjusted clock (com.lorvonix.lib.util.AdjustTime): the device clock plus an offset the host's part may set.
package com.lorvonix.lib.util;

public class AdjustTime {
    private static volatile long offsetMillis;

    /** The host's part: server time minus device time. */
    public static void setOffset(long offset) {
        offsetMillis = offset;
    }

    public static long get() {
        return System.currentTimeMillis() + offsetMillis;
    }
}
