/*
 * Hosts one ShortDistanceRnFragment, created with the argument "0", in the layout's container,
 * colours the status bar and logs each lifecycle step. Leaving by back press and by finish both
 * call clearResource, which first drops the fragment's entry in ShortRefreshLayoutManager and then
 * asks the fragment to clear its own resources. initView must run after setContentView so that
 * R.id.container exists.
 */
package com.lorvonix.biz.shortdistance.biz.list

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.ShortDistanceRnFragment
import com.lorvonix.biz.shortdistance.biz.home.view.ShortRefreshLayoutManager
import com.lorvonix.lib.commonbusiness.ymmbase.YmmCompatActivity
import com.lorvonix.lib.log.statistics.Ymmlog

class ShortDistanceListActivity : YmmCompatActivity() {
    var fragment: ShortDistanceRnFragment? = null

    companion object {
        const val TAG: String = "SDLISTACTIVITY"
        /**
         * Builds only the launch Intent; the caller starts the activity with it.
         */
        fun newInstance(context: Context): Intent {
            return Intent(context, ShortDistanceListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_short_distance_list)

        window?.apply {
            statusBarColor = Color.parseColor("#0154FE")
        }
        initView()
    }

    fun initView() {
        // A fragment restored with saved state is kept; a new one is added only when there is none.
        fragment = supportFragmentManager.findFragmentById(R.id.container) as? ShortDistanceRnFragment
            ?: ShortDistanceRnFragment.newInstance("0")
        // The isAdded check keeps a restored fragment from being added a second time, and
        // commitAllowingStateLoss lets the add go through even after the state has been saved.
        fragment?.takeIf { !it.isAdded }?.let {
            supportFragmentManager.beginTransaction().add(R.id.container, it)
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Ymmlog.i(TAG, "onBackPressed clear")
        clearResource()
    }

    override fun onResume() {
        Ymmlog.i(TAG, "onResume")
        super.onResume()
    }

    override fun onPause() {
        Ymmlog.i(TAG, "onPause isFinishing ${isFinishing}")
        super.onPause()
    }

    override fun finish() {
        super.finish()
        Ymmlog.i(TAG, "finish clear")
        clearResource()
    }

    override fun onDestroy() {
        Ymmlog.i(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onStop() {
        Ymmlog.i(TAG, "onStop")
        super.onStop()
    }

    private fun clearResource() {
        // The manager entry is keyed by the fragment's hashCode, with 0 used when no fragment is
        // set.
        ShortRefreshLayoutManager.clear(fragment?.hashCode() ?: 0)
        fragment?.clearResource()
    }
}
