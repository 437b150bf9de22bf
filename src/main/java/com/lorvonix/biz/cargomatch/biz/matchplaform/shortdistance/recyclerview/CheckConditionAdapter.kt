/*
 * Shows a list of check conditions, each row with a name, an optional HTML hint and a status area
 * that shows either a waiting label, an in-progress label or a result icon. Callers hand in data
 * through setList and register a listener with setOnItemClickListener. onBindViewHolder fills the
 * text, and processStatus picks which status view is visible. Row taps go through performClick,
 * which passes the item on only when its needJump flag is set.
 */
package com.lorvonix.biz.cargomatch.biz.matchplaform.shortdistance.recyclerview

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.orderscan.recyclerview.OrderScanItem

internal class CheckConditionAdapter : RecyclerView.Adapter<CheckConditionAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own copy, because setList copies the elements into it, so later
     * changes to the caller's list do not reach it.
     */
    private val itemList = arrayListOf<OrderScanItem>()
    private var listener: OnItemClickListener? = null

    fun setList(list: ArrayList<OrderScanItem>) {
        itemList.clear()
        itemList.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_order_scan_condition, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is set again on every bind. performClick reads the holder's position when
        // the tap happens, not the position bound here, so a moved row still reports its current
        // item.
        holder.itemView.setOnClickListener { performClick(holder) }

        holder.name.text = itemList[position].name
        // TextUtils.isEmpty treats null as empty, so a missing hint also hides the tip view.
        if (TextUtils.isEmpty(itemList[position].resultHint)) {
            holder.tip.visibility = View.GONE
        } else {
            // The hint is parsed as HTML markup, so tags in resultHint become styled text instead
            // of showing as raw text.
            holder.tip.text = Html.fromHtml(itemList[position].resultHint)
            holder.tip.visibility = View.VISIBLE
        }

        processStatus(holder, itemList[position].status, itemList[position].resultCode)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    // status: 0 waiting, 1 in progress, 2 finished with a result code
    private fun processStatus(holder: ViewHolder, status: Int, resultCode: Int = 0) {
        // A status outside 0 to 2 changes no view, so a recycled row keeps the status views from
        // its previous bind.
        when (status) {
            0 -> statusWait(holder)
            1 -> statusProcess(holder)
            2 -> statusResult(holder, resultCode)
        }
    }

    /**
     * Each status method sets all three status views, so exactly one of them is visible after any
     * of 0, 1 or 2.
     */
    private fun statusProcess(holder: ViewHolder) {
        holder.icon.visibility = View.GONE
        holder.statusProcess.visibility = View.VISIBLE
        holder.statusWait.visibility = View.GONE
    }

    private fun statusWait(holder: ViewHolder) {
        holder.icon.visibility = View.GONE
        holder.statusProcess.visibility = View.GONE
        holder.statusWait.visibility = View.VISIBLE
    }

    private fun statusResult(holder: ViewHolder, resultCode: Int) {
        holder.icon.visibility = View.VISIBLE
        holder.statusProcess.visibility = View.GONE
        holder.statusWait.visibility = View.GONE
        // Code 0 shows the fail icon, 1 the pass icon and 2 the notification icon. Any other code
        // leaves the icon visible with whatever image it last had.
        when (resultCode) {
            0 -> {
                holder.icon.setImageResource(R.drawable.icon_order_scan_result_fail)
            }
            1 -> {
                holder.icon.setImageResource(R.drawable.icon_order_scan_result_pass)
            }
            2 -> {
                holder.icon.setImageResource(R.drawable.icon_order_scan_result_notifaction)
            }
        }
    }

    /**
     * The views are looked up once, when the holder is created, and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.condition_name)
        val tip: TextView = itemView.findViewById(R.id.condition_tip)

        val icon: ImageView = itemView.findViewById(R.id.condition_check_result_icon)

        val statusProcess: TextView = itemView.findViewById(R.id.condition_check_status_process)
        val statusWait: TextView = itemView.findViewById(R.id.condition_check_status_wait)
    }

    private fun performClick(holder: ViewHolder) {
        val position = holder.adapterPosition
        // NO_POSITION is returned while the row's item is being removed or the data is waiting for
        // layout, so such taps are ignored.
        if (position == RecyclerView.NO_POSITION) return
        // The tap does nothing when needJump is false or when no listener is registered.
        if (itemList[position].needJump) {
            listener?.onItemClick(itemList[position])
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: OrderScanItem)
    }
}
