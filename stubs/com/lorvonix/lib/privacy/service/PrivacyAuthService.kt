// Stand-in for the host app's privacy authorisation service (com.lorvonix.lib.privacy.service.PrivacyAuthService).
package com.lorvonix.lib.privacy.service

import android.content.Context

interface PrivacyAuthService {
    fun privacyCheckAuthItemInfo(context: Context, authCode: Int, showDialog: Boolean, cancelable: Boolean, callBack: PrivacyCallBack)
}
