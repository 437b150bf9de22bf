// Stand-in for the host app's notification centre (NotificationModularCenter): posts Android notifications.
package com.lorvonix.lib.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.push.PushModularCenter
import java.util.concurrent.atomic.AtomicInteger

class NotificationModularCenter(val moduleName: String) {

    fun notify(tag: String, notifiable: PushNotifiable) {
        notify(tag, nextId.incrementAndGet(), notifiable)
    }

    /**
     * Posts the notification under tag and id: title, text and the view URI as its tap intent. A vocal
     * notification plays (logs) its sound, then ends the push turn numbered id.
     */
    fun notify(tag: String, id: Int, notifiable: PushNotifiable) {
        val context: Context = ContextUtil.get()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, moduleName, NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(notifiable.title)
            .setContentText(notifiable.text)
            .setAutoCancel(true)
        notifiable.viewUri?.let {
            val intent = Intent(Intent.ACTION_VIEW, it).setPackage(context.packageName)
            builder.setContentIntent(
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
        manager.notify(tag, id, builder.build())
        Log.i(TAG, "notify $tag/$id ${notifiable.title}: ${notifiable.text} -> ${notifiable.viewUri}")
        if (notifiable is VocalPushNotifiable) {
            Log.i(TAG, "play ${notifiable.soundUrls}")
            PushModularCenter.endTurn(id)
        }
    }

    companion object {
        private const val TAG = "NotificationCenter"
        const val CHANNEL_ID = "module_push"
        private val nextId = AtomicInteger(1000)
    }
}
