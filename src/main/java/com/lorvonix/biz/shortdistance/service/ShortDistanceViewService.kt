/*
 * Exposes the short-distance plugin's entry points as remote methods under a named, versioned
 * service so a host can call them by name. Push calls go straight to ShortDistancePushManager. The
 * view calls first initialize ShortDistanceContextUtil with the passed context, then build a
 * fragment or a refresh layout. The header and soother heights live in two mutable fields: addView
 * reads them, and the two setters overwrite them and forward the new values to
 * ShortRefreshLayoutManager, so a height set before addView is the one the child is added with.
 */
package com.lorvonix.biz.shortdistance.service

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.wlqq.phantom.communication.PhantomService
import com.wlqq.phantom.communication.RemoteMethod
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.biz.shortdistance.push.ShortDistancePushManager
import com.lorvonix.biz.shortdistance.util.PluginUtil
import com.lorvonix.biz.shortdistance.util.ShortDistanceContextUtil
import com.lorvonix.lib.log.statistics.Ymmlog

@PhantomService(name = "com.wlqq.phantom.plugin.shortdistance/ShortDistanceViewService", version = 1)
class ShortDistanceViewService {

    @RemoteMethod(name = "onCargoPush")
    fun onCargoPush() {
        Ymmlog.i(TAG, "onCargoPush");
        ShortDistancePushManager.onCargoPush()
    }


    @RemoteMethod(name = "registerPushAndLongChain")
    fun registerPushAndLongConnect() {
        Ymmlog.i(TAG, "registerPushAndLongChain");
        ShortDistancePushManager.register();
    }

    val TAG = "ShortDistanceViewService"

    @RemoteMethod(name = "getListFragment")
    fun getListFragment(context: Context?): Fragment? {
        Ymmlog.i(TAG, "getListFragment $context")
        // A null context returns null without initializing ShortDistanceContextUtil; otherwise the
        // util is initialized before the fragment is created.
        context?.let {
            ShortDistanceContextUtil.init(it)
            val fragment = ShortDistanceRnFragment()
            // The fragment's outer context is whatever PluginUtil.getPluginContext returns for the
            // passed context, not the passed context itself.
            fragment.setOuterContext(PluginUtil.getPluginContext(context))
            Ymmlog.i(TAG, "getListFragment fragment:$fragment")
            return fragment
        }
        return null
    }

    @RemoteMethod(name = "getRefreshLayout")
    fun getRefreshLayout(context: Context?): ViewGroup? {
        Ymmlog.i(TAG, "getRefreshLayout $context")
        context?.let {
            ShortDistanceContextUtil.init(it)
            val layout = ShortRefreshLayoutManager.getRefreshLayout(it)
            Ymmlog.i(TAG, "getRefreshLayout layout:$layout")
            return layout
        }
        return null
    }

    @RemoteMethod(name = "addView")
    fun addView(viewGroup: ViewGroup?, child: View?, index: Int?) {
        Ymmlog.i(TAG, "addView ViewGroup:$viewGroup,View:$child,index:$index")
        // Only index 0 adds a header; any other index, including null, adds a soother view, and
        // viewGroup is not used. For example, index 1 with no prior setter call adds a soother
        // view at 276f.
        if (index == 0) {
            ShortRefreshLayoutManager.addRecyclerHeaderView(child, defaultHeight)
        } else {
            ShortRefreshLayoutManager.addRecyclerSootherView(child, defaultSootherHeight)
        }
    }

    /**
     * Both heights start at 60f and 276f and are changed only by the setters below; addView passes
     * the current values.
     */
    var defaultHeight = 60f
    var defaultSootherHeight = 276f

    @RemoteMethod(name = "setHeaderHeight")
    fun setHeaderHeight(viewGroup: ViewGroup?, height: Int?) {
        Ymmlog.i(TAG, "setHeaderHeight newHeight:$height" + " defaultHeight:$defaultHeight")
        height?.let {
            // Null, zero and negative heights are ignored and keep the previous value; a height of
            // 80 stores 80f and notifies the manager with it.
            if (it > 0) {
                defaultHeight = it.toFloat()
                ShortRefreshLayoutManager.notifyRecyclerHeaderSizeChanged(defaultHeight)
            }
        }
    }

    @RemoteMethod(name = "setSootherViewHeight")
    fun setSootherViewHeight(viewGroup: ViewGroup?, height: Int?) {
        Ymmlog.i(TAG, "setSootherViewHeight newHeight:$height" + " defaultHeight:$defaultSootherHeight")
        height?.let {
            if (it > 0) {
                defaultSootherHeight = it.toFloat()
                ShortRefreshLayoutManager.notifyRecyclerSootherViewChanged(defaultSootherHeight)
            }
        }
    }

    @RemoteMethod(name = "setConfigSettingData")
    fun setConfigSettingData(viewGroup: ViewGroup?, data: String?) {
        Ymmlog.i(TAG, "setConfigSettingData data:$data")
        // Null data is skipped; any other string is passed on unchanged.
        data?.let {
            ShortRefreshLayoutManager.onConfigSettingData(it)
        }
    }


}
