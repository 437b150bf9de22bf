// Stand-in for the host app's main tab entry (MainTabEntity): the phantom service and method that give the tab.
package com.lorvonix.biz.maintab

data class MainTabEntity(val serviceName: String, val methodName: String)
