/*
 * Gson extension functions, exposed to Java as JsonUtil. Each of them returns an empty string or
 * null instead of throwing when the input is null or Gson fails.
 */
@file:JvmName("JsonUtil")
@file:JvmMultifileClass

package com.lorvonix.biz.shortdistance.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun Any?.toJson(): String {
    var ret: String = ""
    try {
        if (this != null) {
            // serializeNulls writes null fields as JSON null rather than leaving them out.
            ret = GsonBuilder().serializeNulls().create().toJson(this)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}

inline fun <reified T> String?.fromJson(): T? {
    var ret: T? = null
    try {
        if (this != null) {
            // T::class.java carries no generic arguments, so the type is read as its raw class.
            ret = Gson().fromJson<T>(this, T::class.java)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}

fun <T> String?.fromJson(parseClass: Class<T>): T? {
    var ret: T? = null
    if (this == null) {
        return null
    }
    try {
        ret = Gson().fromJson(this, parseClass)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}
