/*
 * Looks up this module's registered native-invoke bridge service through ApiManager.
 */
package com.lorvonix.biz.shortdistance.util

import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.lorvonix.lib.componentcore.ApiManager

internal fun getBridgeService() = ApiManager.getImpl(INativeInvokeBridgeService::class.java)
