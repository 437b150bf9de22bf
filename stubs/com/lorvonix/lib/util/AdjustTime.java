// Stand-in for the host app's server-adjusted clock (com.lorvonix.lib.util.AdjustTime): the device clock (no server offset here).
package com.lorvonix.lib.util;

public class AdjustTime {
    public static long get() {
        return System.currentTimeMillis();
    }
}
