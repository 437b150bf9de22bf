// Stand-in for the host's React Native plug-in service (phantom "com.lorvonix.biz.cargo.rn.service/RNService").
package com.lorvonix.lib.rnservice

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.wlqq.phantom.communication.PhantomService
import com.wlqq.phantom.communication.RemoteMethod

@PhantomService(name = RNService.NAME, version = 1)
class RNService {

    /** A fragment that does natively what the RN page does: embeds the plug-in's refresh layout. */
    @RemoteMethod(name = "getXRayRNFragment")
    fun getXRayRNFragment(bundle: Bundle?): Fragment = XRayRNFragment().apply { arguments = bundle }

    companion object {
        const val NAME = "com.lorvonix.biz.cargo.rn.service/RNService"
    }
}
