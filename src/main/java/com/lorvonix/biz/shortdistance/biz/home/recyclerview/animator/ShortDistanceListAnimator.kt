package com.lorvonix.biz.shortdistance.biz.home.recyclerview.animator

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder.ShortDistanceCargoViewHolder

/**
 * Default add/remove/move animations; a cargo row that slides in also gets its outline fade.
 */
class ShortDistanceListAnimator : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        if (holder is ShortDistanceCargoViewHolder) {
            holder.animatorOutLine()
        }
        return super.animateAdd(holder)
    }
}
