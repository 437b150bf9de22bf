package com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview

/**
 * One row of the scan list. type takes a TYPE_* value, status a STATUS_* value and resultCode a
 * RESULT_* value. resultHint holds a result code string, or "" when the check passes.
 */
data class OrderScanItem(
    val type: Int, //扫描项目type 网络：0， 消息通知：1， 定位：2
    val name: String, //扫描项目名称
    var resultHint: String, //结果
    var status: Int, //扫描态：1=扫描中，2=结果态；
    var resultCode: Int, //结果返回：0=未通过，1=通过,2=通知
    var needJump: Boolean = false,//是否需要跳转修复
    var jumpUri: String = "",
    var checkCode: Int = 0//错误类型，定位错误：无系统定位权限 1，无定位权限 2
) {
    companion object {
        /**
         * 等待扫描
         */
        const val STATUS_WAIT = 0

        /**
         * 扫描中
         */
        const val STATUS_SCAN = 1

        /**
         * 扫描结果
         */
        const val STATUS_RESULT = 2

        /**
         * 检查项 网络信号
         */
        const val TYPE_NETWORK = 0

        /**
         * 检查项 消息通知
         */
        const val TYPE_NOTIFICATION = 1

        /**
         * 检查项 定位
         */
        const val TYPE_LOCATION = 2

        /**
         * 扫描结果未通过
         */
        const val RESULT_FAIL = 0

        /**
         * 扫描结果通过
         */
        const val RESULT_PASS = 1

        /**
         * A warning result, between fail and pass. The actions use it for low signal and for
         * notifications turned off.
         */
        const val RESULT_NOTIFICATION = 2
    }
}
