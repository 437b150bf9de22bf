/*
 * A latitude and longitude pair sent as CargoListRequest.location; a data class, so compared by
 * value.
 */
package com.lorvonix.biz.shortdistance.model.list

data class Coordinate(var latitude: Double, var longitude: Double)
