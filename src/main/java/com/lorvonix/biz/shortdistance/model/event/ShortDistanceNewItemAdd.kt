package com.lorvonix.biz.shortdistance.model.event

/**
 * count new cargo rows were put at the top of the list by a push refresh.
 */
class ShortDistanceNewItemAdd(val count: Int)
