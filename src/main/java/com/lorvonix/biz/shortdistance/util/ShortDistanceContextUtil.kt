package com.lorvonix.biz.shortdistance.util

import android.app.Application
import android.content.Context
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil

/**
 * The module's context: kept from the contexts the host hands to ShortDistanceViewService. Before
 * the first of them (the host registers pushes with no context) the host's application is used.
 */
object ShortDistanceContextUtil {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun get(): Context = context ?: ContextUtil.get()

    fun getApplication(): Application? = get().applicationContext as? Application
}
