// Stand-in for the host app's per-module bridge registry (RegisterBridgeCoreBiz): keeps the module's bridges.
package com.mb.lib.bridge.service

class RegisterBridgeCoreBiz(val moduleName: String) {

    private val bridges = ArrayList<Any>()

    /** Adding a bridge of a class already added replaces that one. */
    @Synchronized
    fun addBridge(bridge: Any) {
        bridges.removeAll { it.javaClass == bridge.javaClass }
        bridges.add(bridge)
    }

    @Synchronized
    fun getBridges(): List<Any> = ArrayList(bridges)
}
