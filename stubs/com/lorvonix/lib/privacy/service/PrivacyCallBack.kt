// Stand-in for the host app's privacy-check callback (com.lorvonix.lib.privacy.service.PrivacyCallBack).
package com.lorvonix.lib.privacy.service

interface PrivacyCallBack {
    enum class FailReason { USER_DECLINED }

    fun onSuccess(isShowed: Boolean, status: Int)

    fun onFailed(isShowed: Boolean, failReason: FailReason?)
}
