// Stand-in for the host app's push notification content (PushNotifiable): a push's title, text and view URI.
package com.lorvonix.lib.notification

import android.net.Uri
import com.lorvonix.lib.push.PushMessage

open class PushNotifiable protected constructor(val message: PushMessage, val viewUri: Uri?) {

    open val title: String? get() = message.title

    open val text: String? get() = message.text

    open class Builder(protected val message: PushMessage) {
        protected var viewUri: Uri? = null

        fun viewUri(uri: Uri?): Builder {
            viewUri = uri
            return this
        }

        open fun build(): PushNotifiable = PushNotifiable(message, viewUri)
    }
}
