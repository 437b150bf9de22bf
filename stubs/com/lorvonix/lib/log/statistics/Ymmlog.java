// Stand-in for the host app's logger (com.lorvonix.lib.log.statistics.Ymmlog): android.util.Log.
package com.lorvonix.lib.log.statistics;

import android.util.Log;

public class Ymmlog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
