// Stand-in for the host app's banner manager (BannerManager): shows banners one at a time over the foreground activity.
package com.lorvonix.lib.appbanner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvonix.lib.commonbusiness.ymmbase.util.ActivityStack
import java.util.ArrayDeque

class BannerManager private constructor() {

    private val handler: Handler get() = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<BaseBanner>()

    /** The banner on screen and its view, if any. */
    var currentBanner: BaseBanner? = null
        private set
    var currentView: View? = null
        private set

    fun sendNotifyMessage(banner: BaseBanner) {
        sendNotifyMessage(banner, null)
    }

    /** Queues the banner; it shows when those before it have finished. */
    fun sendNotifyMessage(banner: BaseBanner, context: Context?) {
        queue.add(banner)
        if (Looper.myLooper() == Looper.getMainLooper()) showNext() else handler.post { showNext() }
    }

    private fun showNext() {
        if (currentBanner != null) return
        val banner = queue.poll() ?: return
        val activity: Activity? = ActivityStack.getInstance().topActivity
        @Suppress("UNCHECKED_CAST")
        val holder = banner.bannerHolder as BannerHolder<BaseBanner>
        if (activity == null || activity.isFinishing) {
            Log.w(TAG, "no foreground activity for ${holder.viewViewType}")
            banner.onBannerFinishedListener?.onBannerFinished(holder.viewViewType)
            showNext()
            return
        }
        val decor = activity.window.decorView as ViewGroup
        val inflater = holder.layoutInflater ?: LayoutInflater.from(activity)
        val view = inflater.inflate(holder.layoutId, decor, false)
        decor.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        currentBanner = banner
        currentView = view
        val bannerView = object : IBannerView {
            private var hidden = false
            private val timer = handler
            private val timeout = Runnable { hide() }

            init {
                timer.postDelayed(timeout, banner.duration)
            }

            override fun hide() {
                if (hidden) return
                hidden = true
                timer.removeCallbacks(timeout)
                decor.removeView(view)
                currentBanner = null
                currentView = null
                Log.i(TAG, "hide ${holder.viewViewType}")
                banner.onBannerFinishedListener?.onBannerFinished(holder.viewViewType)
                showNext()
            }
        }
        holder.initViews(view)
        holder.initData(banner)
        holder.initEvent(bannerView, activity)
        Log.i(TAG, "show ${holder.viewViewType} for ${banner.duration} ms, sound " +
            (banner.onlineSoundSegments ?: banner.onlineSoundUrl))
    }

    /** Host's part: takes the shown banner away (without finishing it) and drops the waiting ones. */
    fun reset() {
        queue.clear()
        (currentView?.parent as? ViewGroup)?.removeView(currentView)
        currentBanner = null
        currentView = null
    }

    companion object {
        private const val TAG = "BannerManager"
        private val instance = BannerManager()

        @JvmStatic
        fun getInstance(): BannerManager = instance
    }
}
