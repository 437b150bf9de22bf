/*
 * Feeds a RecyclerView whose rows are a header at position 0, at most one notification card at
 * position 1, the cargo items, and an optional trailing soother row. Callers change the cargo list
 * through setList, addList, deleteItem and clearList, and the card through the notification
 * methods. Each method updates its backing list first and then notifies RecyclerView inside a try
 * block that reports exceptions to the tracker. Every adapter position is worked out from the
 * header count, notificationList.size and itemList at that moment. Binding and tapping a cargo row
 * send tracker events, including a first view and first click per calendar day kept in storage.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview

import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceCargoReservationViewHolder
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceCargoViewHolder
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceHeaderHolder
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceNotificationAdvert
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceNotificationBaseHolder
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceNotificationOrderReceivingGuidance
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceNotificationTask
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceSootherViewHolder
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceRnFrameLayout
import com.lorvonix.biz.shortdistance.model.ItemFirstViewAndClick
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceListEmpty
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceNewItemAdd
import com.lorvonix.biz.shortdistance.model.event.ShortDistanceOnItemClick
import com.lorvonix.biz.shortdistance.model.list.CargoItem
import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem
import com.lorvonix.biz.shortdistance.model.list.notification.advert.Advert
import com.lorvonix.biz.shortdistance.model.list.notification.guidance.OrderReceivingGuidance
import com.lorvonix.biz.shortdistance.model.list.notification.task.Task
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.SpmUtil
import com.lorvonix.lib.xavier.XRouter

import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus

/**
 * Row layout example: with a card, three cargos and the soother shown, positions are 0 header, 1
 * card, 2 to 4 cargo indexes 0 to 2, and 5 soother.
 */
class ShortDistanceCargoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Cargo rows in display order. Index i sits at adapter position i + HEADER_COUNT +
     * notificationList.size.
     */
    private val itemList = ArrayList<CargoItem>()
    /**
     * Holds zero or one item, because every method that adds to it clears it first.
     */
    private val notificationList: ArrayList<NotificationItem> = ArrayList()
    private val tabName = "TAB_YMM_NEARBY_CARGOES"
    /**
     * Shared by isFirstView, isFirstClick and getTime. The date checks reset it to the current
     * time, so getTime formats that same moment.
     */
    private val calendar = Calendar.getInstance()
    private var city: String = ""
    /**
     * Applied to the advert card's layout params in onCreateViewHolder. Both values stay 0 until
     * setNotificationAdvertParams runs.
     */
    private var advertWidth = 0
    private var advertHeight = 0
    private val firstMetricInfo by lazy { initFirstViewAndClick() }
    /**
     * Maps CARGO_INFO and CARGO_INFO_RESERVATION to the template name passed to the cargo view
     * holders.
     */
    private val templateList = SparseArray<String>()
    /**
     * While true, getItemCount adds one row after the last cargo row.
     */
    private var showSootherView = true

    companion object {
        const val TAG = "SDLIST"
        /**
         * Row counts used in position math, as distinct from the view-type values below.
         */
        const val HEADER_COUNT = 1
        const val SOOTHER_COUNT = 1
        /**
         * View types returned by getItemViewType. HEADER's value 1 is also passed as the
         * notification card's adapter position.
         */
        const val HEADER = 1
        const val CARGO_INFO = 2
        const val CARGO_INFO_RESERVATION = 3
        const val SOOTHER = 4
        const val NOTIFICATION_TASK = 5
        const val NOTIFICATION_ADVERT = 6
        const val NOTIFICATION_ORDER_RECEIVING_GUIDANCE = 7

        const val FIRST_VIEW_CLICK = "sd_first_view_click"

        const val PAGE_NAME = "New_MonitorList"

        private const val MODULE_NAME = "sd_CargoAdapter"
    }

    fun hasCargos(): Boolean {
        return itemList.size > 0
    }

    fun showSootherView() {
        // The early return keeps the same row from being reported as inserted twice.
        if (showSootherView) return
        // The flag is set before notifying, so getItemCount already includes the row when
        // RecyclerView asks for the new count.
        showSootherView = true
        try {
            // Example: with three cargos and a card, the soother goes in at 3 + 1 + 1 = 5, right
            // after the last cargo row at 4.
            notifyItemInserted(itemList.size + notificationList.size + HEADER_COUNT)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "showSootherView", ex.message).track()
        }

    }

    /**
     * Reports the removal at the soother's row, after the last cargo row.
     */
    fun hideSootherView() {
        if (!showSootherView) return
        showSootherView = false
        try {
            notifyItemRemoved(itemList.size + notificationList.size + HEADER_COUNT)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "hideSootherView", ex.message).track()
        }

    }

    fun setCity(name: String) {
        this.city = name
    }

    fun setList(list: List<CargoItem>, isNeedAnimator: Boolean, isPush: Boolean) {
        Ymmlog.i(TAG, "setList isNeedAnimator:$isNeedAnimator,isPush:$isPush")
        try {
            // Without animation, the list is replaced wholesale and every row is redrawn. With
            // animation, updateListWithAnimator merges the new list into the current one row by
            // row.
            if (!isNeedAnimator) {
                itemList.clear()
                itemList.addAll(list)
                notifyDataSetChanged()
                return
            }
            updateListWithAnimator(list, isPush)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "setList", ex.message).track()
        }
    }

    /**
     * Appends, at the end, only items that itemList does not already contain by equality, then
     * redraws everything. The check looks only at itemList, so an item repeated within list is
     * appended once per repeat.
     */
    fun addList(list: List<CargoItem>) {
        val addList: MutableList<CargoItem> = ArrayList()
        for (item in list) {
            if (!itemList.contains(item)) {
                addList.add(item)
            }
        }
        Ymmlog.i(TAG, "addList addList size" + addList.size)
        itemList.addAll(addList)
        try {
            notifyDataSetChanged()
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "addList", ex.message).track()
        }
    }

    fun clearList() {
        itemList.clear()
        try {
            notifyDataSetChanged()
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "clearList", ex.message).track()
        }
    }

    fun deleteItem(cargoId: String, isResumed: Boolean) {
        var index = -1
        for ((loop, cargoItem) in itemList.withIndex()) {
            // A null cargoId gives null, which never equals the String, so such items cannot be
            // deleted by id.
            if (cargoId == cargoItem.cargoId?.toString()) {
                index = loop
                break
            }
        }
        Ymmlog.i(TAG, "deleteItem index:$index")
        if (index == -1) return
        itemList.removeAt(index)
        try {
            // The animated removal is used only when the screen is resumed and rows remain.
            // Otherwise the whole list is redrawn.
            if(isResumed && itemList.size > 0){
                notifyItemRemoved(listPositionToAdapterPosition(index))
            }else{
                notifyDataSetChanged()
            }
            // Posts ShortDistanceListEmpty once the last cargo is gone, so the list owner can
            // react to an empty list.
            checkListEmpty()
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "deleteItem", ex.message).track()
        }
    }

    fun setNotificationAdvertParams(width: Int, height: Int) {
        this.advertWidth = width;
        this.advertHeight = height;
    }

    /**
     * Replaces any existing card and reports an insertion at position 1, directly below the
     * header.
     */
    fun addNotificationItem(item: NotificationItem) {
        Ymmlog.i(TAG, "addNotificationItem item,leftSec" + item.leftSec)
        notificationList.clear()
        notificationList.add(item)
        try {
            notifyItemInserted(HEADER)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "addNotificationItem", ex.message).track()
        }
    }

    /**
     * Replaces the card's data and redraws row 1 in full.
     */
    fun updateNotificationItem(item: NotificationItem) {
        Ymmlog.i(TAG, "updateNotificationItem item,leftSec" + item.leftSec)
        notificationList.clear()
        notificationList.add(item)
        try {
            notifyItemChanged(HEADER)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(MODULE_NAME, "updateNotificationItem", ex.message)
                .track()
        }

    }

    /**
     * Sends leftSec as a payload, so the payload bind path only updates the play seconds instead
     * of rebinding the whole card.
     */
    fun updateNotificationItemPlaySec(item: NotificationItem) {
        notificationList.clear()
        notificationList.add(item)
        try {
            notifyItemChanged(HEADER, item.leftSec)
        } catch (ex: Exception) {
            ModuleHelper.getTracker().error(
                MODULE_NAME,
                "updateNotificationItemPlaySec",
                ex.message
            ).track()
        }

    }

    fun hideNotificationCard() {
        Ymmlog.i(TAG, "hideNotificationCard")
        // A removal is reported only when a card was actually showing, which keeps the positions
        // consistent with getItemCount.
        if (notificationList.size > 0) {
            notificationList.clear()
            try {
                notifyItemRemoved(HEADER)
            } catch (ex: Exception) {
                ModuleHelper.getTracker().error(MODULE_NAME, "hideNotificationCard", ex.message)
                    .track()
            }

        }
    }

    private fun checkListEmpty() {
        if (itemList.isEmpty()) {
            EventBus.getDefault().post(ShortDistanceListEmpty())
        }
    }

    /**
     * Merges list into itemList with per-row animations. It clears the old highlight, inserts
     * unseen items at the top, then removes items missing from list. Example: current [A,B,C] and
     * list [D,A,C] give [D,A,B,C] after the insert, then B is removed at index 2, leaving [D,A,C].
     */
    private fun updateListWithAnimator(list: List<CargoItem>, isPush: Boolean) {
        var index = -1
        for ((loop, cargoItem) in itemList.withIndex()) {
            // Only the first item carrying the newCargoInfo highlight is cleared, and its row is
            // redrawn before new items arrive.
            if (cargoItem.newCargoInfo) {
                index = loop
                break
            }
        }
        if (index > -1) {
            itemList[index].newCargoInfo = false
            notifyItemChanged(listPositionToAdapterPosition(index))
        }

        val addList: MutableList<CargoItem> = ArrayList()
        for (item in list) {
            if (!itemList.contains(item)) {
                addList.add(item)
            }
        }
        Ymmlog.i(TAG, "addList size:" + addList.size + ",oldList size:" + itemList.size)
        if (addList.size > 0) {
            // For updates that are not pushes, the last of the newly added items gets the
            // highlight.
            if (!isPush) {
                addList[addList.size - 1].newCargoInfo = true
            }
            // Inserting at loopIndex keeps the new items in input order at the top. For example,
            // [D,E] added to [A,B] gives [D,E,A,B], and each insert is reported at its own
            // position.
            for (loopIndex in 0 until addList.size) {
                itemList.add(loopIndex, addList[loopIndex])
                notifyItemInserted(listPositionToAdapterPosition(loopIndex))
            }
        }

        //保证下标大的先删除 不然位移后下标数字错误
        val deletePositionList: MutableList<Int> = ArrayList()
        // Each missing item's index is put at the front of the list, so the indexes end up in
        // descending order. For example, missing items at indexes 1 and 3 give [3,1].
        var itemIndex = 0
        itemList.run {
            forEach { cargoItem ->
                if (!list.contains(cargoItem)) {
                    deletePositionList.add(0, itemIndex)
                }
                itemIndex++
            }
        }
        Ymmlog.i(TAG, "deletePositionList:" + deletePositionList.joinToString(","))
        for (deletePosition in deletePositionList) {
            itemList.removeAt(deletePosition)
            notifyItemRemoved(listPositionToAdapterPosition(deletePosition))
        }
        // Fires only for pushes that added items while older items remain. For example, two new
        // items on top of three kept ones give a size of 5, which is more than 2, so the event
        // carries 2.
        if(isPush && addList.size > 0 && itemList.size > addList.size){
            Ymmlog.i(TAG, "ispush addList.size" + addList.size + ",itemList.size:" + itemList.size)
            EventBus.getDefault().post(ShortDistanceNewItemAdd(addList.size))
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only the advert card is told about attach and detach, so it can start or stop whatever
        // it runs while on screen.
        if (holder is ShortDistanceNotificationAdvert) {
            holder.onViewAttachedToWindow()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ShortDistanceNotificationAdvert) {
            holder.onViewDetachedFromWindow()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Each view type gets its own holder. Unknown types fall back to a plain cargo holder
            // using the CARGO_INFO template.
            HEADER -> {
                Ymmlog.i(TAG, "call ShortDistanceHeaderHolder")
                ShortDistanceHeaderHolder(ShortDistanceRnFrameLayout(parent.context))
            }
            SOOTHER -> ShortDistanceSootherViewHolder(ShortDistanceRnFrameLayout(parent.context))
            CARGO_INFO -> ShortDistanceCargoViewHolder(parent, templateList[CARGO_INFO])
            CARGO_INFO_RESERVATION -> ShortDistanceCargoReservationViewHolder(parent, templateList[CARGO_INFO_RESERVATION])
            NOTIFICATION_TASK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_task_card, parent, false)
                ShortDistanceNotificationTask(view)
            }
            NOTIFICATION_ADVERT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_advert_card, parent, false)
                Ymmlog.i(TAG, "call NOTIFICATION_ADVERT " + view.layoutParams)
                val layoutParams = view.layoutParams
                // The card takes its size from setNotificationAdvertParams, so that method has to
                // run before the card is first created.
                layoutParams.height = advertHeight
                layoutParams.width = advertWidth
                view.layoutParams = layoutParams
                ShortDistanceNotificationAdvert(view)
            }
            NOTIFICATION_ORDER_RECEIVING_GUIDANCE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_order_receiving_guidance, parent, false)
                ShortDistanceNotificationOrderReceivingGuidance(view)
            }
            else -> ShortDistanceCargoViewHolder(parent, templateList[CARGO_INFO])
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShortDistanceHeaderHolder) {
            holder.updateHeader()
            return
        }

        if (holder is ShortDistanceSootherViewHolder) {
            holder.updateSoother()
            return
        }

        if (holder is ShortDistanceNotificationTask) {
            // The card is bound only when the stored item has the matching subtype. Otherwise the
            // holder keeps its old content.
            if (notificationList.size > 0) {
                val item = notificationList[0]
                if (item is Task) {
                    holder.bindData(item)
                }
            }
            return
        }
        if (holder is ShortDistanceNotificationAdvert) {
            if (notificationList.size > 0) {
                val item = notificationList[0]
                if (item is Advert) {
                    holder.bindData(item)
                }
            }
            return
        }
        if (holder is ShortDistanceNotificationOrderReceivingGuidance) {
            if (notificationList.size > 0) {
                val item = notificationList[0]
                if (item is OrderReceivingGuidance) {
                    holder.bindData(item)
                }
            }
            return
        }
        if (holder is ShortDistanceCargoViewHolder) {
            // Binds only when the position maps to a valid itemList index. For example, with no
            // card, position 1 maps to index 0.
            if (position > 0 && position - HEADER_COUNT - notificationList.size < itemList.size) {
                holder.bindData(getCargoItem(position))
                onItemBind(
                    getCargoItem(position).cargoId?.toString() ?: "",
                    city,
                    if ((getCargoItem(position).orderTypeStr?.length?:0) > 0) "2" else "1"
                )
            }

            // The listener reads adapterPosition at click time, so a row that has moved still
            // resolves to its current item. A position of -1 or 0 fails the guard and is only
            // logged and reported.
            holder.itemView.setOnClickListener {
                val adapterPosition = holder.adapterPosition
                if (adapterPosition > 0 && itemList.size > 0) {
                    EventBus.getDefault().post(ShortDistanceOnItemClick())
                    jumpByUri(holder.itemView, getCargoItem(adapterPosition))
                    onItemClick(
                        getCargoItem(adapterPosition).cargoId?.toString() ?: "",
                        city,
                        if ((getCargoItem(adapterPosition).orderTypeStr?.length?:0) > 0) "2" else "1"
                    )
                } else {
                    Ymmlog.i(
                        TAG,
                        "setOnClickListener position:$adapterPosition,itemList.size:${itemList.size}"
                    )
                    ModuleHelper.getTracker().error(
                        MODULE_NAME,
                        "setOnClickListener",
                        "position:$adapterPosition,itemList.size:${itemList.size}"
                    ).track()
                }
            }
            return
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // Only notification holders use the partial payload bind. Every other case goes to the
        // default, which does a full bind.
        if (holder is ShortDistanceNotificationTask || holder is ShortDistanceNotificationAdvert || holder is ShortDistanceNotificationOrderReceivingGuidance) {
            if (payloads.size > 0) {
                bindNotificationHolder(holder, payloads)
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Example: with no card and no cargos, position 1 is the soother. With a card and no cargos,
     * the soother is at position 2. Later positions past the last cargo also resolve to SOOTHER
     * through getItemTypeFromList.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> HEADER
            1 -> {
                if (notificationList.size > 0) {
                    getNotificationType()
                } else {
                    if (itemList.size == 0) {
                        SOOTHER
                    } else {
                        getItemTypeFromList(position)
                    }
                }
            }
            2 -> {
                if (itemList.size == 0) {
                    SOOTHER
                } else {
                    getItemTypeFromList(position)
                }
            }
            else ->  getItemTypeFromList(position)
        }
    }

    override fun getItemCount(): Int {
        // Example: three cargos, one card and the header give 5 rows, or 6 with the soother shown.
        val count = itemList.size + notificationList.size + HEADER_COUNT
        return if (showSootherView) {
            count + SOOTHER_COUNT
        } else {
            count
        }
    }

    private fun bindNotificationHolder(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        if (notificationList.size > 0 && holder is ShortDistanceNotificationBaseHolder) {
            val item = notificationList[0]
            if (payloads.size > 0) {
                // Only an Int payload, such as the leftSec sent by updateNotificationItemPlaySec,
                // updates the play seconds. Any other payload type does nothing.
                if (payloads[0] is Int) holder.updatePlaySec(payloads[0] as Int)
            } else {
                holder.bindData(item)
            }
        }
    }

    /**
     * Also records the template name of the first plain and first reservation item it sees, keyed
     * by CARGO_INFO and CARGO_INFO_RESERVATION. onCreateViewHolder reads these keys,
     * so this must run before a holder of that type is created, which RecyclerView does by asking
     * the view type first. Later items never replace a stored name.
     */
    private fun getItemTypeFromList(position: Int): Int {
        if (position > 0 && position - HEADER_COUNT - notificationList.size < itemList.size) {
            val item = getCargoItem(position)
            if (item.reservationFlag == true) {
                if (templateList[CARGO_INFO_RESERVATION] == null)
                    templateList.put(CARGO_INFO_RESERVATION, item.templateName)
                return CARGO_INFO_RESERVATION
            } else {
                if (templateList[CARGO_INFO] == null)
                    templateList.put(CARGO_INFO, item.templateName)
                return CARGO_INFO
            }
        }
        return SOOTHER
    }

    private fun getNotificationType(): Int {
        return if (notificationList.size > 0) {
            when (notificationList[0]) {
                is OrderReceivingGuidance -> NOTIFICATION_ORDER_RECEIVING_GUIDANCE
                is Advert -> NOTIFICATION_ADVERT
                else -> NOTIFICATION_TASK
            }
        } else {
            SOOTHER
        }
    }

    private fun listPositionToAdapterPosition(listIndex: Int): Int {
        // Example: with a card showing, index 0 maps to adapter position 2.
        return listIndex + HEADER_COUNT + notificationList.size
    }

    private fun getCargoItem(position: Int): CargoItem {
        // This is the inverse of listPositionToAdapterPosition. Callers check the range first,
        // because an out-of-range position throws.
        return itemList[position - HEADER_COUNT - notificationList.size]
    }

    private fun jumpByUri(v: View, data: CargoItem) {
        // Builds the cargo detail route with the cargo id, page markers and an SPM referrer, and
        // then XRouter resolves it and opens it from the row's context.
        var uri = Uri.parse("ymm://rn.sdcargo/cargo_detail")?.buildUpon()
            ?.appendQueryParameter("cargoId", data.cargoId.toString())
            ?.appendQueryParameter("logPageName", "newDriverShortDistanceSchema")
            ?.appendQueryParameter("requestType","newDetail")
        uri?.appendQueryParameter("amh-refer-spm", SpmUtil.spm(PAGE_NAME, "NewMonitorL_CargoCard_btn", "NewMonitorL_CargoCard_btn"))
        val realUri = uri?.build()

        Ymmlog.i(TAG, "jumpByUri:$realUri")
        XRouter.resolve(v.context, realUri).start(v.context)
    }

    private fun onItemBind(cargoId: String, city: String, cargoType: String) {
        // An exposure event is sent on every bind, so a row that scrolls back into view is counted
        // again.
        ModuleHelper.getTracker()
            .exposure(PAGE_NAME, "NewMonitorL_CargoCard_view")
            .param("cargo_id", cargoId)
            .param("location_city", city)
            .param("Monitor_type", "1")
            .param("shortcargotype", cargoType)
            .region("NewMonitorL_CargoCard_view")
            .track()

        // The first bind of each calendar day also records first_view_time and saves the flag to
        // storage, so it survives restarts of the adapter.
        if (isFirstView()) {
            firstMetricInfo.hasView = true
            ModuleHelper.getStorage().put(FIRST_VIEW_CLICK, firstMetricInfo)
            ModuleHelper.getTracker().exposure(PAGE_NAME, "first_view_time")
                .param("cargo_id", cargoId)
                .param("first_view_time", getTime())
                .param("location_city", city)
                .param("Monitor_type", "1")
                .param("shortcargotype", cargoType)
                .region("first_view_time")
                .track()
        }
    }

    private fun onItemClick(cargoId: String, city: String, cargoType: String) {
        ModuleHelper.getTracker()
            .tap(PAGE_NAME, "NewMonitorL_CargoCard_btn")
            .param("cargo_id", cargoId)
            .param("location_city", city)
            .param("Monitor_type", "1")
            .param("shortcargotype", cargoType)
            .region("NewMonitorL_CargoCard_btn")
            .track()

        // Works like the first-view event: the first tap of each day is recorded once and its flag
        // is saved.
        if (isFirstClick()) {
            firstMetricInfo.hasClick = true
            ModuleHelper.getStorage().put(FIRST_VIEW_CLICK, firstMetricInfo)
            ModuleHelper.getTracker().tap(PAGE_NAME, "first_click_time")
                .param("cargo_id", cargoId)
                .param("first_click_time", getTime())
                .param("location_city", city)
                .param("Monitor_type", "1")
                .param("shortcargotype", cargoType)
                .region("first_click_time")
                .track()

        }

    }

    private fun isFirstView(): Boolean {
        // Calendar.MONTH counts from zero, so 1 is added to store months as 1 to 12.
        calendar.timeInMillis = System.currentTimeMillis()
        if (firstMetricInfo.day != calendar.get(Calendar.DAY_OF_MONTH) ||
            firstMetricInfo.month != calendar.get(Calendar.MONTH) + 1 ||
            firstMetricInfo.year != calendar.get(Calendar.YEAR)
        ) {
            firstMetricInfo.day = calendar.get(Calendar.DAY_OF_MONTH)
            firstMetricInfo.month = calendar.get(Calendar.MONTH) + 1
            firstMetricInfo.year = calendar.get(Calendar.YEAR)
            // On a new day, both flags are reset. A new day's first bind therefore also makes the
            // next tap count as that day's first click.
            firstMetricInfo.hasView = false
            firstMetricInfo.hasClick = false
            return true
        }
        return !firstMetricInfo.hasView
    }

    private fun isFirstClick(): Boolean {
        calendar.timeInMillis = System.currentTimeMillis()
        if (firstMetricInfo.day != calendar.get(Calendar.DAY_OF_MONTH) ||
            firstMetricInfo.month != calendar.get(Calendar.MONTH) + 1 ||
            firstMetricInfo.year != calendar.get(Calendar.YEAR)
        ) {
            firstMetricInfo.day = calendar.get(Calendar.DAY_OF_MONTH)
            firstMetricInfo.month = calendar.get(Calendar.MONTH) + 1
            firstMetricInfo.year = calendar.get(Calendar.YEAR)
            firstMetricInfo.hasView = false
            firstMetricInfo.hasClick = false
            return true
        }
        // On the same day, it is true until onItemClick sets hasClick.
        return !firstMetricInfo.hasClick
    }

    /**
     * The 24-hour time last set by isFirstView or isFirstClick, such as "13:05:09".
     */
    private fun getTime(): String {
        return String.format(
            "%02d:%02d:%02d",
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(
                Calendar.SECOND
            )
        )
    }


    /**
     * Runs lazily on the first read of firstMetricInfo. Those reads come after isFirstView or
     * isFirstClick sets calendar to now, so the date compared is current. A stored entry from
     * another day is reset before use.
     */
    private fun initFirstViewAndClick(): ItemFirstViewAndClick {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val cacheFirst =
            ModuleHelper.getStorage().get(FIRST_VIEW_CLICK, ItemFirstViewAndClick::class.java)
        return if (cacheFirst != null) {
            Ymmlog.i(TAG, "get information from kv storage,$cacheFirst")
            if (cacheFirst.day != day || cacheFirst.month != month || cacheFirst.year != year) {
                cacheFirst.day = day
                cacheFirst.month = month
                cacheFirst.year = year
                cacheFirst.hasView = false
                cacheFirst.hasClick = false
            }
            cacheFirst
        } else {
            Ymmlog.i(TAG, "get information from init")
            ItemFirstViewAndClick(year, month, day, false, false)
        }
    }
}
