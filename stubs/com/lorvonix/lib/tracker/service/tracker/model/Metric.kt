// Stand-in for the host app's monitor metric (Metric): a named value with tags.
package com.lorvonix.lib.tracker.service.tracker.model

class Metric private constructor(val name: String, val type: String, val value: Double) {

    val tags: MutableMap<String, Any?> = LinkedHashMap()

    fun appendTag(key: String, value: Any?): Metric {
        tags[key] = value
        return this
    }

    companion object {
        @JvmStatic
        fun create(name: String, type: String, value: Double): Metric = Metric(name, type, value)
    }
}
