/*
 * Checks whether the app may post notifications and reports one OrderScanItem of type notification
 * to the listener at once, with no delay. When notifications are enabled the item passes with an
 * empty hint. When they are disabled it is a notice that asks for a jump to repair, not a failing
 * result.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_NOTIFICATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_PASS
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_RESULT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NOTIFICATION
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil
import com.lorvonix.lib.schedulers.impl.Action

/**
 * 检查本地消息通知权限
 */
class NotificationScanAction(
    private val listener: ScanActionResult
) : Action() {
    val TAG = "NotificationCheckTask"
    override fun action() {
        //判断是否有系统消息通知权限
        val notificationsEnabled =
            NotificationManagerCompat.from(ContextUtil.getApplication()!!).areNotificationsEnabled()
        Log.d(TAG, "run notificationsEnabled: $notificationsEnabled")
        // The hint, the code and needJump all follow the single notificationsEnabled read, so they
        // always agree.
        listener.onResult(
            OrderScanItem(
                type = TYPE_NOTIFICATION,
                name = "",
                resultHint = if (notificationsEnabled) "" else "20001",
                status = STATUS_RESULT,
                resultCode = if (notificationsEnabled) RESULT_PASS else RESULT_NOTIFICATION,
                needJump = !notificationsEnabled
            )
        )
    }
}
