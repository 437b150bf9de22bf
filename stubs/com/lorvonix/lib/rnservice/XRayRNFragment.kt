// Stand-in for the host's RN page fragment: embeds the plug-in's refresh layout via its view service, with a header and a soother.
package com.lorvonix.lib.rnservice

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.wlqq.phantom.communication.CommunicationServiceManager

class XRayRNFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        val bundleName = arguments?.getString("bundleName")
        val moduleName = arguments?.getString("moduleName")
        val service = CommunicationServiceManager.getService(PLUGIN_VIEW_SERVICE)
        val layout = service?.call("getRefreshLayout", context) as? ViewGroup
        if (layout == null) {
            Log.w(TAG, "no refresh layout from $PLUGIN_VIEW_SERVICE")
            root.addView(TextView(context).apply { text = "$bundleName/$moduleName" })
            return root
        }
        root.addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The RN page's header (its own view in the real page): shows which page was asked for.
        val header = TextView(context).apply {
            text = "$bundleName/$moduleName ${arguments?.getSerializable("data") ?: ""}"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#0154FE"))
        }
        service.call("setHeaderHeight", layout, HEADER_HEIGHT)
        service.call("addView", layout, header, 0)
        // The RN page's soother (shown while the list is empty).
        val soother = TextView(context).apply {
            text = "$bundleName/$moduleName soother"
            gravity = Gravity.CENTER
        }
        service.call("setSootherViewHeight", layout, SOOTHER_HEIGHT)
        service.call("addView", layout, soother, 1)
        return root
    }

    companion object {
        private const val TAG = "XRayRNFragment"
        const val PLUGIN_VIEW_SERVICE = "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService"
        /** The header height the RN page reports (dp). */
        const val HEADER_HEIGHT = 60
        /** The soother height the RN page reports (dp). */
        const val SOOTHER_HEIGHT = 120
    }
}
