/*
 * Callback through which each scan action delivers its finished OrderScanItem.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask

import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem

interface ScanActionResult {
    fun onResult(result: OrderScanItem)
}
