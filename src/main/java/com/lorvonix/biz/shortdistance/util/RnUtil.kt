/*
 * Obtains a Fragment from the cargo RN communication service by calling a named method with a
 * Bundle. getHostFragment looks up the service, calls the method and casts the result. A missing
 * service, a failing call, or a null or non-Fragment result are all caught and give null.
 */
package com.lorvonix.biz.shortdistance.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.wlqq.phantom.communication.CommunicationServiceManager
import com.wlqq.phantom.communication.IService

object RnUtil {
    private val rnService: IService?
        get() = CommunicationServiceManager.getService("com.lorvonix.biz.cargo.rn.service/RNService")

    private fun getHostFragment(bundle: Bundle?, serviceName: String, method: String): Fragment? {
        var fragment: Fragment? = null
        try {
            val service = CommunicationServiceManager.getService(serviceName)!!
            val result = service.call(method, bundle)
            fragment = result as Fragment
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return fragment
    }

    /**
     * Requests the getXRayRNFragment method from that service and returns null when it cannot
     * produce a Fragment.
     */
    fun getXRayRNFragment(bundle: Bundle): Fragment? {
        var fragment: Fragment? = null
        try {
            fragment = getHostFragment(bundle, "com.lorvonix.biz.cargo.rn.service/RNService", "getXRayRNFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fragment
    }
}
