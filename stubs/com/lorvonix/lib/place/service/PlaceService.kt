// Stand-in for the host app's place service (com.lorvonix.lib.place.service.PlaceService).
package com.lorvonix.lib.place.service

interface PlaceService {
    /** The deepest place the names lead to (district, else city, else province); invalid when none matches. */
    fun getPlaceByStr(province: String?, city: String?, district: String?): Place
}
