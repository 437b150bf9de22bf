// Stand-in for the host app's main tab service interface (MaintabService).
package com.lorvonix.biz.maintab

interface MaintabService {
    val mainTabs: List<MainTabEntity>?

    val mainTabCurrentPos: Int

    /** The position of the tab given by that service's method; -1 when no tab is. */
    fun getMainTabPos(serviceName: String, methodName: String): Int
}
