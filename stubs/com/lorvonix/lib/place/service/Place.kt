// Stand-in for the host app's place record answered by PlaceService / PlaceManager.
package com.lorvonix.lib.place.service

class Place(val code: Int, val name: String?, val isValid: Boolean) {
    override fun toString(): String = "Place($name, $code, valid=$isValid)"
}
