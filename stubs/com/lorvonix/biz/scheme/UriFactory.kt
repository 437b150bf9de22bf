// Stand-in for the host app's URI factory (UriFactory): the host route of its web page.
package com.lorvonix.biz.scheme

import android.net.Uri

object UriFactory {
    /** ymm://web?url=<url>&title=<title>: the host's web page showing url. */
    @JvmStatic
    fun web(url: String, title: String): Uri =
        Uri.Builder().scheme("ymm").authority("web")
            .appendQueryParameter("url", url)
            .appendQueryParameter("title", title)
            .build()
}
