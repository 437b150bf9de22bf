// Stand-in for the host app's share request (ShareBuilder): the contents to share and who hears the result.
package com.lorvonix.biz.share.bean

import android.content.Context
import com.lorvonix.biz.share.callback.ShareResultCallback

class ShareBuilder(val context: Context, val shareInfos: List<ShareInfoBean>) {
    var shareResultCallback: ShareResultCallback? = null
}
