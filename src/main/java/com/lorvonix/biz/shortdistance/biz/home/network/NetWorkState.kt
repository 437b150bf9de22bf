/*
 * Connection kinds Wi-Fi, mobile (GPRS) or none, used only in logging.
 */
package com.lorvonix.biz.shortdistance.biz.home.network

enum class NetWorkState {
    WIFI, GPRS, NONE
}
