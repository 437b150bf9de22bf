// Stand-in for the host app's share content (ShareInfoBean), with its mini-program option.
package com.lorvonix.biz.share.bean

import android.graphics.Bitmap

class ShareInfoBean(val title: String?, val content: String?, val url: String?, val imageUrl: String?) {

    var channelCode: Int = 0

    var miniProgramOption: MiniProgramOption? = null

    class MiniProgramOption(val webpageUrl: String?, val path: String?, val userName: String?, val thumb: Bitmap?)

    override fun toString(): String =
        "ShareInfoBean(title=$title, channel=$channelCode, mini=${miniProgramOption?.path}, thumb=${miniProgramOption?.thumb != null})"
}
