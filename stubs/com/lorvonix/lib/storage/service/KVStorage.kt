// Stand-in for the host app's key-value storage (KVStorage): values as JSON in the SharedPreferences file of its name.
package com.lorvonix.lib.storage.service

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lorvonix.lib.commonbusiness.ymmbase.util.ContextUtil

class KVStorage(val name: String) {

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = ContextUtil.get().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply()
        }
    }

    fun <T> get(key: String, cls: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return gson.fromJson(json, cls)
    }
}
