/*
 * Holds the views of one address row in a RecyclerView, each looked up once by id when the holder
 * is created, so binding code can set them directly without searching the row again.
 */
package com.lorvonix.biz.shortdistance.biz.guidance.recyclerview.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvonix.biz.shortdistance.R

class AddressViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val poi: TextView = itemView.findViewById(R.id.poi)
    val poiDetail: TextView = itemView.findViewById(R.id.poi_detail)
    val distanceAndTime: FrameLayout = itemView.findViewById(R.id.distance_and_time)
    val distanceKey: TextView = itemView.findViewById(R.id.distance_key)
    val distanceValue: TextView = itemView.findViewById(R.id.distance_value)
    val timeKey: TextView = itemView.findViewById(R.id.time_key)
    val timeValue: TextView = itemView.findViewById(R.id.time_value)
    /**
     * The navigation tip label is exposed as button; its click handling is left to whoever binds
     * the row.
     */
    val button: TextView = itemView.findViewById(R.id.navi_tip)

}
