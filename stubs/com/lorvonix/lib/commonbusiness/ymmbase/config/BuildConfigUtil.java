// Stand-in for the host app's build-config helper (commonbusiness.ymmbase.config.BuildConfigUtil): debuggable flag and client type of the host.
package com.lorvonix.lib.commonbusiness.ymmbase.config;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil;

public class BuildConfigUtil {
    /** Which client the host app is built as: "driver" or "shipper" (system property; the host's part may set it). */
    public static final String CLIENT_PROPERTY = "shortdistance.client";
    private static volatile String client = System.getProperty(CLIENT_PROPERTY, "driver");

    public static void setClient(String clientType) {
        client = clientType;
    }

    public static boolean isDebug() {
        Application app = ContextUtil.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDriver() {
        return "driver".equals(client);
    }
}
