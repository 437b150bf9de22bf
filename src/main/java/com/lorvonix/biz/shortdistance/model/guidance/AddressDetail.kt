package com.lorvonix.biz.shortdistance.model.guidance

/**
 * One recommended address; distance and time are display texts next to their labels.
 */
data class AddressDetail(
    var poi: String?,
    var poiDetail: String?,
    var lat: Double?,
    var lon: Double?,
    var showDistanceAndTime: Boolean?,
    var distanceDesc: String?,
    var distance: String?,
    var timeDesc: String?,
    var time: String?,
    var buttonDesc: String?,
)
