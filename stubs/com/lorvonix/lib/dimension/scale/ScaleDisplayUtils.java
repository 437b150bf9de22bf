// Stand-in for the host app's display-scaling helper (com.lorvonix.lib.dimension.scale.ScaleDisplayUtils): no scaling, hands the context back.
package com.lorvonix.lib.dimension.scale;

import android.content.Context;

public class ScaleDisplayUtils {
    /** Whether the host runs its large-font ("scaled") display mode: it does not here. */
    public static boolean isScaled() {
        return false;
    }

    public static Context createScaledPluginContextProxy(Context context, String packageName) {
        return context;
    }

    public static Context createKeepScaledPluginContext(Context context, String packageName) {
        return context;
    }
}
