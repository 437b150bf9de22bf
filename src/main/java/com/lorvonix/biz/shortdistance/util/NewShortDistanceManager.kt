/*
 * Reports whether the new short-distance flow is on; the flag starts true, nothing shown here
 * changes it, and each query is logged.
 */
package com.lorvonix.biz.shortdistance.util

import com.lorvonix.lib.log.statistics.Ymmlog

object NewShortDistanceManager {
    private  var isOpen  = true
    private var isInit = false


    fun useNewShortDistance() : Boolean{
        Ymmlog.i("NewShortDistanceManager","isOpen:${isOpen}")
        return  isOpen
    }

}
