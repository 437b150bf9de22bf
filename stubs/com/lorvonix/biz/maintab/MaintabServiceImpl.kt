// Stand-in for the host app's main tab service: answers from the tab list and position the host's part sets.
package com.lorvonix.biz.maintab

class MaintabServiceImpl : MaintabService {

    /** Host's part: the main tabs, in order. */
    val tabs: MutableList<MainTabEntity> = ArrayList()

    /** Host's part: the selected tab. */
    var currentPos: Int = 0

    override val mainTabs: List<MainTabEntity>
        get() = tabs

    override val mainTabCurrentPos: Int
        get() = currentPos

    override fun getMainTabPos(serviceName: String, methodName: String): Int =
        tabs.indexOfFirst { it.serviceName == serviceName && it.methodName == methodName }
}
