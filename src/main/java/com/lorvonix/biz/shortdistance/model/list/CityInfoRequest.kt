/*
 * City and district ids sent as CargoListRequest.cityInfo; a data class, so compared by value.
 */
package com.lorvonix.biz.shortdistance.model.list

data class CityInfoRequest(var cityId: Int, var districtId: Int)
