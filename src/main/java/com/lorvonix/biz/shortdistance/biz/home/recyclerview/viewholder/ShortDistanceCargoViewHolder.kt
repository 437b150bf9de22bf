/*
 * Row holder for one cargo item. It inflates a fixed layout, then in init loads a template view
 * through DavinciService and places it first in the container. bindData() copies the CargoItem
 * fields into a JsonObject, hands it to the template's view model, and toggles the new-cargo tip.
 * animatorOutLine() starts the delayed outline flash on the CargoItemLayout. If the template fails
 * to load, the row has no dynamic view and bindData only updates the tip.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.lorvonix.biz.shortdistance.R
import com.lorvonix.biz.shortdistance.biz.home.recyclerview.layout.CargoItemLayout
import com.lorvonix.biz.shortdistance.biz.home.view.ShortDistanceRnConstraintLayout
import com.lorvonix.biz.shortdistance.model.list.CargoItem
import com.lorvonix.lib.componentcore.ApiManager
import com.lorvonix.lib.log.statistics.Ymmlog

import io.manbang.davinci.service.DavinciService
import io.manbang.davinci.service.engine.IViewModel

open class ShortDistanceCargoViewHolder(viewGroup: ViewGroup, templateName: String?) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_short_distance_cargo_info, viewGroup, false)
    ) {
    companion object {
        const val TAG = "SDCARGOHOLDER"
    }

    private var mContext: Context = itemView.context

    private val container: ShortDistanceRnConstraintLayout =
        itemView.findViewById(R.id.container)

    private val blueOutLine: CargoItemLayout = itemView.findViewById(R.id.blue_outline)

    private val newCargoTip: TextView = itemView.findViewById(R.id.short_distance_new_cargo_tip)

    /**
     * Stays null until a template loads successfully; while it is null, bindData skips the model
     * update.
     */
    private var mViewModel: IViewModel? = null

    init {

        // templateName must split on '/' into exactly two parts, which become the last two
        // loadView arguments. For example, "a/b" gives "a" and "b". A null name, "a" or "a/b/c"
        // only logs and loads nothing.
        val templateNames = templateName?.split("/")

        if (templateNames?.size == 2) {
            val result = ApiManager.getImpl(DavinciService::class.java)
                .loadView(mContext, templateNames[0], templateNames[1])
            if (result.isSuccess) {
                mViewModel = result.viewModel

                // If the inflated container already has more than one child, its first child is
                // removed before the loaded view is inserted at index 0.
                if (container.childCount > 1) {
                    Ymmlog.i(TAG, "constructor remove old view")
                    container.removeViewAt(0)
                }

                // At index 0 the template view is measured and drawn before the container's other
                // children, with full width and its own height.
                container.addView(
                        result.view, 0,
                        ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                )
            }
        } else {
            Ymmlog.i(TAG, "templateName error:"+templateName)
        }
    }

    /**
     * The flash starts after the layout's 2 s delay, and detaching or hiding the row cancels it.
     */
    fun animatorOutLine() {
        blueOutLine.scheduleBackgroundAnimator()
    }

    fun bindData(item: CargoItem) {
        // Each key is a property name handed to the template. Gson stores a null String or Number
        // as JSON null instead of omitting the key.
        val viewData = JsonObject()
        viewData.addProperty("distance", item.distance)
        viewData.addProperty("loadDateTime", item.loadDateTime)
        viewData.addProperty("loadAddress", item.loadAddress)
        viewData.addProperty("unloadAddress", item.unloadAddress)
        viewData.addProperty("expenses", item.expenses)
        viewData.addProperty("expensesSign", item.expensesSign)
        viewData.addProperty("tipDescription", item.tipDescription)
        viewData.addProperty("truckInfoTitle", item.truckInfoTitle)
        viewData.addProperty("truckInfo", item.truckInfo)
        viewData.addProperty("orderTypeStr", item.orderTypeStr)
        viewData.addProperty("descTitle", item.descTitle)
        viewData.addProperty("description", item.description)
        viewData.addProperty("descriptionHtml", item.descriptionHtml)
        viewData.addProperty("marketingActivity", item.marketingActivity)
        viewData.addProperty("chargeType", item.chargeType)
        mViewModel?.update(viewData)

        //动态 展示 ”新的货源“
        newCargoTip.visibility = if (item.newCargoInfo) View.VISIBLE else View.GONE
    }
}
