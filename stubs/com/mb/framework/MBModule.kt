// Stand-in for the host app's module registry (MBModule): per module a tracker, network, storages, router and core services.
package com.mb.framework

import com.lorvonix.lib.storage.service.KVStorage
import com.lorvonix.lib.tracker.service.MBPageTracker
import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.lib.tracker.service.pub.IPage
import com.manbang.biz.router.habit.MBModularRouter
import com.mb.lib.network.service.MBNetwork

class MBModule private constructor(val name: String) {

    private val tracker = MBTracker(name)
    private val router = MBModuleRouter()
    private val storages = HashMap<String, KVStorage>()
    private val coreBiz = HashMap<Class<*>, Any>()

    fun tracker(): MBTracker = tracker

    fun tracker(page: IPage): MBPageTracker = MBPageTracker(tracker, page)

    fun network(): MBNetwork = MBNetwork.getInstance()

    /** A key-value store kept in the SharedPreferences file of that name. */
    @Synchronized
    fun kvStorage(name: String): KVStorage = storages.getOrPut(name) { KVStorage(name) }

    fun router(): MBModuleRouter = router

    /** This module's one instance of a core service (push centre, notification centre, bridge registry). */
    @Synchronized
    fun <T> getCoreBiz(cls: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return coreBiz.getOrPut(cls) {
            try {
                cls.getDeclaredConstructor(String::class.java).newInstance(name)
            } catch (e: NoSuchMethodException) {
                cls.getDeclaredConstructor().newInstance()
            } as Any
        } as T
    }

    companion object {
        private val modules = LinkedHashMap<String, MBModule>()

        @JvmStatic
        fun of(name: String): MBModule = synchronized(modules) { modules.getOrPut(name) { MBModule(name) } }

        /** The module of that name, if something asked for it; null otherwise. */
        @JvmStatic
        fun find(name: String): MBModule? = synchronized(modules) { modules[name] }

        /** The router a module delegated to, if any. */
        @JvmStatic
        fun delegatedRouter(name: String): MBModularRouter? = find(name)?.router?.delegate
    }
}

/** A module's routing entry: keeps the router the module delegates its URIs to. */
class MBModuleRouter {
    @Volatile
    var delegate: MBModularRouter? = null
        private set

    fun delegateTo(router: MBModularRouter) {
        delegate = router
    }
}
