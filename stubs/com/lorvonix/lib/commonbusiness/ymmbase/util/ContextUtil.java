// Stand-in for the host app's application holder (commonbusiness.ymmbase.util.ContextUtil); the host's part calls init.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import android.app.Application;
import android.content.Context;

public class ContextUtil {
    private static Application application;

    /** The host's part: sets the application and lets ActivityStack follow its activities. */
    public static void init(Application app) {
        application = app;
        ActivityStack.getInstance().attach(app);
    }

    public static Context get() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }
}
