// Stand-in for the host app's status-bar colour interface of tab fragments (IFragmentStatusbar).
package com.lorvonix.biz.statusbar

interface IFragmentStatusbar {
    fun getFragmentStatusbarColor(): Int
}
