package com.lorvonix.biz.shortdistance.model.list

/**
 * Without searchPage the server answers the first page.
 */
class CargoListRequest {
    var location: Coordinate? = null
    var cityInfo: CityInfoRequest? = null
    var searchPage: SearchPageRequest? = null
    var selectItem: SelectItemRequest? = null
}
