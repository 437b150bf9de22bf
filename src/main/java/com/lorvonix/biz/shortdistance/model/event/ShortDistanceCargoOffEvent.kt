package com.lorvonix.biz.shortdistance.model.event

/**
 * A cargo taken off the market, from the long connection.
 */
class ShortDistanceCargoOffEvent(val cargoId: String)
