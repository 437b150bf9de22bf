// Stand-in for the host app's push notification with its own sound (VocalPushNotifiable): the push's sound URL or segments.
package com.lorvonix.lib.notification

import android.net.Uri
import com.lorvonix.lib.push.PushMessage

class VocalPushNotifiable private constructor(message: PushMessage, viewUri: Uri?) : PushNotifiable(message, viewUri) {

    val soundUrls: List<String>
        get() = message.soundSegmentUrls ?: listOfNotNull(message.soundUrl?.takeIf { it.isNotEmpty() })

    class Builder(message: PushMessage) : PushNotifiable.Builder(message) {
        override fun build(): PushNotifiable = VocalPushNotifiable(message, viewUri)
    }
}
