/*
 * Lists recommended addresses for order-receiving guidance. Each bind logs an exposure event, and
 * each tap logs a tap event. The tap then builds a route-planning URI, with the address encoded as
 * JSON in endPOI and a tracking spm parameter appended, and starts it through XRouter.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.recyclerview

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.guidance.recyclerview.viewholder.AddressViewHolder
import com.lorvonix.biz.shortdistance.model.guidance.AddressDetail
import com.lorvonix.biz.shortdistance.util.ModuleHelper
import com.lorvonix.lib.log.statistics.Ymmlog
import com.lorvonix.lib.tracker.service.pub.SpmUtil
import com.lorvonix.lib.xavier.XRouter

import java.net.URLEncoder

import org.json.JSONObject

class AddressAdapter : RecyclerView.Adapter<AddressViewHolder>() {

    private val list = arrayListOf<AddressDetail>()

    /**
     * A null or empty list keeps the current items, but the list is still refreshed.
     */
    fun setList(list: List<AddressDetail>?) {
        if (!list.isNullOrEmpty()) {
            this.list.clear()
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val root = inflater.inflate(R.layout.item_order_receiving_guidance, parent, false)
        return AddressViewHolder(root)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val bean: AddressDetail = list[position]
        holder.poi.text = bean.poi
        holder.poiDetail.text = bean.poiDetail

        // showDistanceAndTime is nullable, and null is treated the same as false.
        if (bean.showDistanceAndTime == true) {
            holder.distanceAndTime.visibility = View.VISIBLE

            holder.distanceKey.text = bean.distanceDesc
            holder.distanceValue.text = bean.distance
            holder.timeKey.text = bean.timeDesc
            holder.timeValue.text = bean.time
        } else
            holder.distanceAndTime.visibility = View.GONE

        holder.button.text = bean.buttonDesc

        // The exposure event fires on every bind, including rebinds while scrolling, so one
        // address can be logged many times. A null poi is sent as an empty string.
        onItemBind(bean.poi ?: "")

        holder.itemView.setOnClickListener {
            val adapterPosition = holder.adapterPosition
            // Positions outside the list are ignored, such as -1 for a removed row, so
            // list[adapterPosition] cannot go out of range.
            if (adapterPosition < 0 || adapterPosition >= list.size) return@setOnClickListener
            onItemClick(it, list[adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun onItemBind(poi: String) {
        ModuleHelper.tracker.exposure("order_receiving_guidance", "view_recommended_address")
            .param("text", poi).region("order_receiving_guidance").track()
    }

    private fun onItemClick(view: View, address: AddressDetail) {
        ModuleHelper.tracker.tap("order_receiving_guidance", "click_recommended_address")
            .region("order_receiving_guidance").track()

        val jsonObject = JSONObject()
        jsonObject.put("name", address.poi)
        jsonObject.put("address", address.poiDetail)
        jsonObject.put("lat", address.lat)
        jsonObject.put("lon", address.lon)

        // The JSON is URL-encoded so that its braces, quotes and commas do not break the query
        // string.
        val url = "ymm://shortdistance/base_route_plane?source=order_receiving_guidance&navFunctionType=3&endPOI=" +
                URLEncoder.encode(jsonObject.toString(), "UTF-8")

        val spm = SpmUtil.spm("order_receiving_guidance", "order_receiving_guidance", "click_recommended_address")
        // appendQueryParameter encodes the spm value and adds it after the query parameters
        // already in the URL.
        val uri = Uri.parse(url).buildUpon()
            .apply {
                this.appendQueryParameter("amh-refer-spm", spm)
            }.build()

        Ymmlog.i("ORGAA", "jumpByUri:$uri")

        // The URI is resolved and started with the tapped view's context.
        XRouter.resolve(view.context, uri).start(view.context)
    }
}
