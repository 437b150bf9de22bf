// Stand-in for the host app's main-tab fragment interface (IMainTabFragment).
package com.lorvonix.biz.maintab

import android.view.KeyEvent

interface IMainTabFragment {
    fun setTabParam(extras: String?)

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
}
