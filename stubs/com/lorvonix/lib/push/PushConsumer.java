// Stand-in for the host app's push consumer (PushConsumer): told when a push arrives and when its notification turn comes.
package com.lorvonix.lib.push;

import android.content.Context;
import android.util.Log;

public abstract class PushConsumer {

    public void consumeOnPushArrive(Context context, PushMessage message) {
        Log.i("PushConsumer", "arrive " + message);
    }

    public abstract void consumeOnNotificationReady(Context context, PushMessage message, PlayTimer timer);
}
