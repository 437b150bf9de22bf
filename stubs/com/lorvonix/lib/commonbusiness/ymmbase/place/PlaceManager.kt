// Stand-in for the host app's place manager (commonbusiness.ymmbase.place.PlaceManager): city lookup in the stubs' place table.
package com.lorvonix.lib.commonbusiness.ymmbase.place

import android.content.Context
import com.lorvonix.lib.place.service.Place
import com.lorvonix.lib.place.service.PlaceTable

class PlaceManager private constructor() {

    /** The city the province and city names lead to, or null when they match none. */
    fun getCityByString(province: String?, city: String?, district: String?): Place? {
        val c = PlaceTable.lookUp(province, city, district).second ?: return null
        return PlaceTable.toPlace(c)
    }

    companion object {
        private val instance = PlaceManager()

        @JvmStatic
        fun getInstance(context: Context?): PlaceManager = instance
    }
}
