/*
 * Adds the payload's ti value as a query parameter to a push view URL, for example turning
 * page?id=1 with ti 7 into page?id=1&ti=7.
 */
package com.lorvonix.biz.shortdistance.util

import android.net.Uri
import android.text.TextUtils
import com.lorvonix.lib.push.PushMessage

object PushUtil {
    /**
     * Returns null unless the message has a payload and a non-empty viewUrl; if ti is empty, the
     * URL is returned unchanged.
     */
    fun addTiToViewUri(pushMessage: PushMessage?):Uri?{
        pushMessage?.takeIf { it.payload != null && !TextUtils.isEmpty(it.viewUrl) }?.let {
            val tiValue = it.payload.optString("ti")
            if (TextUtils.isEmpty(tiValue)) {
                return Uri.parse(it.viewUrl)
            } else {
                return Uri.parse(it.viewUrl).buildUpon().appendQueryParameter("ti", tiValue).build()
            }
        }
        return null
    }

    /**
     * Returns url unchanged when the message is null, the url is empty, or ti is missing or empty.
     */
    fun addTiToViewUri(pushMessage: PushMessage?, url: String?):String?{
        pushMessage?.takeIf { !TextUtils.isEmpty(url) }?.let {
            val tiValue = it.payload?.optString("ti")
            if (!TextUtils.isEmpty(tiValue)) {
                return Uri.parse(url).buildUpon().appendQueryParameter("ti", tiValue).build().toString()
            }
        }
        return url
    }
}
