// Stand-in for the host app's device helper (commonbusiness.ymmbase.util.DeviceUtils).
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import android.content.Context;

public class DeviceUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
