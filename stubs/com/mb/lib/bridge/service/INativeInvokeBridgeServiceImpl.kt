// Stand-in for the host app's bridge dispatcher: hands a call to the module bridge that serves it; "nav" is another plug-in.
package com.mb.lib.bridge.service

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.mb.framework.MBModule
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Collections

class INativeInvokeBridgeServiceImpl : INativeInvokeBridgeService {

    private val gson = Gson()

    override fun invoke(context: Context?, params: Map<String, *>, listener: OnInvokeListener?) {
        val module = params["module"] as? String
        val business = params["business"] as? String
        val method = params["method"] as? String
        val args = paramsJson(params["params"])
        Log.i(TAG, "invoke $module/$business/$method $args")
        calls.add(params)
        if (module == NAV_MODULE) {
            answerNav(method, args, listener)
            return
        }
        val bridges = module?.let { MBModule.find(it) }
            ?.getCoreBiz(RegisterBridgeCoreBiz::class.java)?.getBridges().orEmpty()
        for (bridge in bridges) {
            if (!serves(bridge, business)) continue
            val target = bridge.javaClass.methods.firstOrNull { it.name == method } ?: continue
            call(bridge, target, context, args, listener)
            return
        }
        Log.w(TAG, "no bridge for $module/$business/$method")
        listener?.onInvoke(false, answer(NOT_FOUND, null, "no bridge for $module/$business/$method"))
    }

    private fun serves(bridge: Any, business: String?): Boolean {
        val own = try {
            bridge.javaClass.getMethod("getBusiness").invoke(bridge) as? String
        } catch (e: NoSuchMethodException) {
            null
        }
        return own == null || own == business
    }

    /** The call's params (a Map, a JSONObject or a JSON string) as a JSON string; null when absent. */
    private fun paramsJson(raw: Any?): String? = when (raw) {
        null -> null
        is String -> raw
        is JSONObject -> raw.toString()
        else -> gson.toJson(raw)
    }

    /** Fills the bridge method's parameters by type from the call, then invokes it. */
    private fun call(bridge: Any, target: Method, context: Context?, args: String?, listener: OnInvokeListener?) {
        val values = target.parameterTypes.map { type ->
            when {
                Context::class.java.isAssignableFrom(type) -> context
                OnInvokeListener::class.java.isAssignableFrom(type) -> listener
                String::class.java == type -> args
                JSONObject::class.java == type -> args?.let { JSONObject(it) }
                else -> args?.let { gson.fromJson(it, type) }
            }
        }
        try {
            target.invoke(bridge, *values.toTypedArray())
        } catch (e: InvocationTargetException) {
            Log.e(TAG, "bridge ${target.name} failed", e.targetException)
            listener?.onInvoke(false, answer(ERROR, null, e.targetException.toString()))
        }
    }

    /** The navigation plug-in, a plain stand-in: keeps the configuration it is given; other methods echo their params. */
    private fun answerNav(method: String?, args: String?, listener: OnInvokeListener?) {
        @Suppress("UNCHECKED_CAST")
        val map = args?.let { gson.fromJson(it, Map::class.java) as Map<String, Any?> }
        val data: Any? = when (method) {
            "updateConfiguration" -> {
                synchronized(navConfiguration) { map?.let { navConfiguration.putAll(it) } }
                null
            }
            "getConfiguration" -> synchronized(navConfiguration) { LinkedHashMap(navConfiguration) }
            else -> map
        }
        listener?.onInvoke(true, answer(0, data, null))
    }

    private fun answer(code: Int, data: Any?, reason: String?): String {
        val map = LinkedHashMap<String, Any?>()
        map["code"] = code
        map["data"] = data
        map["reason"] = reason
        return gson.toJson(map)
    }

    companion object {
        private const val TAG = "BridgeService"
        const val NAV_MODULE = "nav"
        const val NOT_FOUND = 404
        const val ERROR = 500

        /** Every call's arguments, in order; the host's part (tests) reads them. */
        @JvmField
        val calls: MutableList<Map<String, *>> = Collections.synchronizedList(ArrayList())

        /** The navigation plug-in's configuration as updateConfiguration left it. */
        @JvmField
        val navConfiguration: MutableMap<String, Any?> = LinkedHashMap()
    }
}
