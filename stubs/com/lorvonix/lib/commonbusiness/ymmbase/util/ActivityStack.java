// Stand-in for the host app's activity stack (commonbusiness.ymmbase.util.ActivityStack): foreground state from activity callbacks.
package com.lorvonix.lib.commonbusiness.ymmbase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityStackStub";
    private static final ActivityStack INSTANCE = new ActivityStack();

    public interface ShowStateCallback {
        void onShowStateChanged(boolean show);
    }

    private final List<ShowStateCallback> callbacks = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private Application attached;
    private int startedCount;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** Follows the activities of this application (ContextUtil.init calls it). */
    synchronized void attach(Application app) {
        if (app == attached) {
            return;
        }
        if (attached != null) {
            // Another application: a new process as far as the module can tell.
            attached.unregisterActivityLifecycleCallbacks(this);
            callbacks.clear();
        }
        attached = app;
        activities.clear();
        startedCount = 0;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /** True while at least one activity of the app is started. */
    public synchronized boolean isShown() {
        return startedCount > 0;
    }

    /** The last resumed activity still alive, or null (for stand-ins that show things over it). */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void addShowStateCallback(ShowStateCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private void notifyShowState(boolean show) {
        Log.i(TAG, "show state " + show);
        List<ShowStateCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (ShowStateCallback callback : copy) {
            callback.onShowStateChanged(show);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean becameShown;
        synchronized (this) {
            startedCount++;
            becameShown = startedCount == 1;
        }
        if (becameShown) {
            notifyShowState(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            // The resumed one is the top of the stack.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean becameHidden;
        synchronized (this) {
            if (startedCount == 0) {
                return;
            }
            startedCount--;
            becameHidden = startedCount == 0;
        }
        if (becameHidden) {
            notifyShowState(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            activities.remove(activity);
        }
    }
}
