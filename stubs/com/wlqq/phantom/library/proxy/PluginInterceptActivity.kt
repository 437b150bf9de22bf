// Stand-in for the plug-in framework's base activity of plug-in screens (PluginInterceptActivity).
package com.wlqq.phantom.library.proxy

import androidx.fragment.app.FragmentActivity

open class PluginInterceptActivity : FragmentActivity()
