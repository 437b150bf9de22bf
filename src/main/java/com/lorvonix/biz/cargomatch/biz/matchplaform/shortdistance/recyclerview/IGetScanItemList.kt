/*
 * Callback that reports whether the scan item list loaded, or gives an error message.
 */
package com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview

interface IGetScanItemList {
    fun onGetSCanItemList(success: Boolean)
    fun onError(message: String)
}
