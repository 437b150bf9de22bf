// Stand-in for the host app's router facade (XRouter): resolves a URI through Router into a startable XResponse.
package com.lorvonix.lib.xavier

import android.content.Context
import android.net.Uri
import com.lorvonix.lib.scheme.Router

object XRouter {
    @JvmStatic
    fun resolve(context: Context?, url: String?): XResponse =
        resolve(context, if (url == null) null else Uri.parse(url))

    @JvmStatic
    fun resolve(context: Context?, uri: Uri?): XResponse =
        XResponse(uri, if (uri == null) null else Router.route(context, uri))
}
