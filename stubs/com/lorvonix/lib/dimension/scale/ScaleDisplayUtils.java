// Stand-in for the host app's display-scaling helper (com.lorvonix.lib.dimension.scale.ScaleDisplayUtils): no scaling, hands the context back.
package com.lorvonix.lib.dimension.scale;

import android.content.Context;

public class ScaleDisplayUtils {
    private static volatile boolean scaled;

    /** The host's part: whether the host runs its large-font ("scaled") display mode. */
    public static void setScaled(boolean isScaled) {
        scaled = isScaled;
    }

    public static boolean isScaled() {
        return scaled;
    }

    public static Context createScaledPluginContextProxy(Context context, String packageName) {
        return context;
    }

    public static Context createKeepScaledPluginContext(Context context, String packageName) {
        return context;
    }
}
