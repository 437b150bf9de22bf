/*
 * Gives the shortdistance module its tracker, network and key-value storage through MBModule,
 * keyed by MODULE_NAME. Storage comes either as one shared store or as one store per logged-in
 * user.
 */
package com.lorvonix.biz.shortdistance.util

import com.mb.framework.MBModule
import com.mb.lib.network.service.MBNetwork
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.storage.service.KVStorage
import com.lorvonix.lib.tracker.service.MBTracker
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo

object ModuleHelper {

    const val MODULE_NAME = "shortdistance"
    val MODULE_INFO : TrackerModuleInfo = TrackerModuleInfo(MODULE_NAME)

    fun getTracker(): MBTracker = MBModule.of(MODULE_NAME).tracker()

    fun getNetwork(): MBNetwork = MBModule.of(MODULE_NAME).network()

    /**
     * The JvmName lets Java call tracker() without clashing with the getTracker() function; each
     * read fetches the tracker again.
     */
    val tracker: MBTracker @JvmName("tracker") get() = getTracker()

    val network: MBNetwork @JvmName("network") get() = getNetwork()

    fun getStorage(): KVStorage = MBModule.of(MODULE_NAME).kvStorage("shortDistance")

    fun getUserStorage(): KVStorage {
        val accountService = ApiManager.getImpl(AccountService::class.java)
        // When the account service or its userId is null, the store key becomes
        // shortDistance_temp, so all such callers share one store.
        var userId = accountService?.userId ?: "temp"
        Ymmlog.d("SD_helper","getUserStorage userId:${userId}")
        return MBModule.of(MODULE_NAME).kvStorage("shortDistance_$userId")
    }

}
