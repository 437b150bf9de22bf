/*
 * Callback a scan task uses to signal that it has finished.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

interface IScanTaskResult {
    /**
     * 任务完成
     */
    fun onComplete()
}
