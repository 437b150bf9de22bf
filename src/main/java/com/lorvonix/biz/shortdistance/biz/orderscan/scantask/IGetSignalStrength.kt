package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

/**
 * 获取信号强度
 */
fun interface IGetSignalStrength {
    /**
     * 信号强度低
     */
    fun isLowSignal(): Boolean
}
