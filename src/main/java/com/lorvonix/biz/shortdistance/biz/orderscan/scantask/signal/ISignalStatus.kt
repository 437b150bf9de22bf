/*
 * Lifecycle and low-signal query shared by the GPS and cellular monitors.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.scantask.signal

interface ISignalStatus {
    fun init()
    fun startListen()
    fun stopListen()
    fun isLowSignal(): Boolean
}
