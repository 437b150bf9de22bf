/*
 * Keeps two parallel lists. checkItemList holds the items as the server sent them, and itemList
 * holds the rows shown, which reset() rebuilds from it and check results update by type. Every
 * change goes through refresh(), which hands the whole list to the adapter, and then scrollTo(),
 * which brings the changed row into view inside the outer NestedScrollView. Rows are found by
 * type, so if two items share a type only the first is ever updated. init() wires the layout
 * manager, divider, adapter and clicks.
 */
package com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mb.lib.network.core.BizSafeCallback
import com.mb.lib.network.core.Call
import com.mb.lib.network.error.ErrorInfo
import com.mb.lib.network.request.EmptyRq
import com.wlqq.phantom.communication.PhantomUtils
import com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview.CheckConditionAdapter
import com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview.IGetScanItemList
import com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview.LineItemDecoration
import com.lorvonix.biz.shortdistance.biz.orderscan.model.CheckItem
import com.lorvonix.biz.shortdistance.biz.orderscan.model.CheckItemResponse
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_FAIL
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.RESULT_PASS
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_RESULT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_SCAN
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.STATUS_WAIT
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_LOCATION
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NETWORK
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem.Companion.TYPE_NOTIFICATION
import com.lorvonix.biz.shortdistance.restapi.SDApi
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.xavier.XRouter

/**
 * Owns the scan list: loads the check items from the server, keeps one row per item and moves each
 * row through wait, scan and result as ScanTaskManager reports. A result's code (resultHint) is shown
 * through its item's message map; a hint that is not a key there is shown as it is.
 */
class RecyclerViewHelper(
    private val context: Context,
    private val getScanItemList: IGetScanItemList,
    private val recyclerView: RecyclerView,
    private val nestedScrollView: NestedScrollView
) {
    private val TAG = "RecyclerViewHelper"

    private val adapter = CheckConditionAdapter()
    private val checkItemList = ArrayList<CheckItem>()
    private val itemList = ArrayList<OrderScanItem>()
    /**
     * Kept so that a new load can cancel the previous request before starting its own.
     */
    private var requestCall: Call<CheckItemResponse>? = null

    fun init() {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(LineItemDecoration(context))
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : CheckConditionAdapter.OnItemClickListener {
            override fun onItemClick(item: OrderScanItem) {
                jump(item)
            }
        })
    }

    /**
     * Loads the check items; each becomes a waiting row. An empty list reports false, a failed
     * request reports its message.
     */
    fun getCheckListItemFromServer() {
        requestCall?.cancel()
        requestCall = ModuleHelper.getNetwork().getService(SDApi::class.java).getCheckItemList(EmptyRq())
        requestCall?.enqueue(object : BizSafeCallback<CheckItemResponse>(context) {
            override fun onBizSuccess(response: CheckItemResponse?) {
                val list = response?.data
                // On an empty list, checkItemList and the rows are left as they were.
                if (list.isNullOrEmpty()) {
                    getScanItemList.onGetSCanItemList(false)
                    return
                }
                checkItemList.clear()
                checkItemList.addAll(list)
                // reset runs before the callback, so the caller already has the new waiting rows
                // when it hears of success.
                reset()
                getScanItemList.onGetSCanItemList(true)
            }

            override fun interceptError(error: ErrorInfo?): Boolean {
                Ymmlog.i(TAG, "getCheckListItemFromServer error:${error?.message}")
                // The caller gets the error's message, or an empty string when the error has none.
                getScanItemList.onError(error?.message ?: "")
                return true
            }
        })
    }

    /**
     * Every row back to waiting, as the server gave it.
     */
    fun reset() {
        itemList.clear()
        checkItemList.forEach {
            // Missing fields fall back to TYPE_NETWORK and an empty name and hint. Every row
            // starts as STATUS_WAIT with RESULT_FAIL until its check reports.
            itemList.add(OrderScanItem(it.type ?: TYPE_NETWORK, it.name ?: "", it.hint ?: "", STATUS_WAIT, RESULT_FAIL))
        }
        refresh()
    }

    /**
     * The row of this type is being checked now.
     */
    fun onItemCheck(type: Int) {
        // An unknown type is ignored; only the first row of that type is marked.
        val index = itemList.indexOfFirst { it.type == type }
        if (index < 0) {
            return
        }
        itemList[index].status = STATUS_SCAN
        refresh()
        scrollTo(index)
    }

    fun onScanResult(item: OrderScanItem) {
        updateResult(item)
    }

    fun onNetworkScanResult(item: OrderScanItem) {
        updateResult(item)
    }

    /**
     * The first row without a result; when every row has one, an item of type 0 in STATUS_RESULT.
     */
    fun getNextWaitCheckItem(): OrderScanItem {
        // The fallback is a new item that is not in itemList; its STATUS_RESULT status tells the
        // caller every row has a result.
        return itemList.firstOrNull { it.status != STATUS_RESULT }
            ?: OrderScanItem(TYPE_NETWORK, "", "", STATUS_RESULT, RESULT_PASS)
    }

    private fun updateResult(item: OrderScanItem) {
        val index = itemList.indexOfFirst { it.type == item.type }
        if (index < 0) {
            return
        }
        // Example: if the server item's message map has an entry for the result's resultHint, the
        // row shows that entry's text. A hint with no entry, or an item with no map, shows as it
        // came.
        val message = checkItemList.firstOrNull { it.type == item.type }?.message
        // The row keeps the server's name; every other field comes from the result item.
        itemList[index] = item.copy(
            name = itemList[index].name,
            resultHint = message?.get(item.resultHint) ?: item.resultHint
        )
        refresh()
        scrollTo(index)
    }

    private fun refresh() {
        // The whole list is handed over and every row is notified as changed, so any number of
        // edits costs one rebind.
        adapter.setList(itemList)
        adapter.notifyDataSetChanged()
    }

    private fun scrollTo(index: Int) {
        // Posted so the scroll runs after the adapter change has been laid out. A row not yet laid
        // out gives null and no scroll happens. The target is the list's top inside the scroll
        // view plus the row's top inside the list.
        nestedScrollView.post {
            recyclerView.layoutManager?.findViewByPosition(index)?.let {
                nestedScrollView.smoothScrollTo(0, recyclerView.top + it.top)
            }
        }
    }

    /**
     * A server row opens its link; a local row opens the settings screen that fixes it.
     */
    private fun jump(item: OrderScanItem) {
        Ymmlog.i(TAG, "jump type:${item.type},jumpUri:${item.jumpUri}")
        // A non-empty jumpUri takes precedence over the settings screens chosen by type.
        if (item.jumpUri.isNotEmpty()) {
            XRouter.resolve(context, item.jumpUri).start(context)
            return
        }
        // The host context's package is used, since the notification and app-details screens are
        // opened per package.
        val packageName = PhantomUtils.getHostContext(context).packageName
        val intent = when (item.type) {
            TYPE_NETWORK -> Intent(Settings.ACTION_WIRELESS_SETTINGS)
            TYPE_NOTIFICATION -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            // For location, a checkCode of 1 opens the system location switch; any other code
            // opens the app details page of that package.
            TYPE_LOCATION -> if (item.checkCode == 1) {
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            }
            else -> null
        }
        // A type with no settings screen gives a null intent, so the click does nothing.
        intent?.let { context.startActivity(it) }
    }
}
