// Stand-in for the host app's place service: looks names up in the stubs' place table.
package com.lorvonix.lib.place.service

class PlaceServiceImpl : PlaceService {
    override fun getPlaceByStr(province: String?, city: String?, district: String?): Place {
        val (p, c, d) = PlaceTable.lookUp(province, city, district)
        return PlaceTable.toPlace(d ?: c ?: p)
    }
}
