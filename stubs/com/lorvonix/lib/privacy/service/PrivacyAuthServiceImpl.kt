// Stand-in for the host app's privacy dialog: a plain dialog; accepting answers onSuccess(status 1), declining onFailed.
package com.lorvonix.lib.privacy.service

import android.app.AlertDialog
import android.content.Context
import android.util.Log

class PrivacyAuthServiceImpl : PrivacyAuthService {
    override fun privacyCheckAuthItemInfo(
        context: Context,
        authCode: Int,
        showDialog: Boolean,
        cancelable: Boolean,
        callBack: PrivacyCallBack
    ) {
        Log.i(TAG, "privacyCheckAuthItemInfo authCode:$authCode showDialog:$showDialog cancelable:$cancelable")
        var answered = false
        AlertDialog.Builder(context)
            .setTitle("隐私授权")
            .setMessage("授权项 $authCode")
            .setCancelable(cancelable)
            .setPositiveButton("同意") { _, _ ->
                answered = true
                callBack.onSuccess(true, STATUS_AUTHORIZED)
            }
            .setNegativeButton("不同意") { _, _ ->
                answered = true
                callBack.onFailed(true, PrivacyCallBack.FailReason.USER_DECLINED)
            }
            .setOnDismissListener {
                if (!answered) {
                    callBack.onFailed(true, PrivacyCallBack.FailReason.USER_DECLINED)
                }
            }
            .show()
    }

    companion object {
        private const val TAG = "PrivacyAuthStub"
        const val STATUS_AUTHORIZED = 1
    }
}
