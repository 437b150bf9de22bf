package com.lorvonix.biz.shortdistance.common.options.source

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lorvonix.biz.shortdistance.common.options.Config
import java.lang.reflect.Type

/**
 * Reads one option item into the Config subclass that ConfigMap names for its businessType. An
 * item of an unknown businessType, or one that is not an object, gives null.
 */
class ConfigDeserializer : JsonDeserializer<Config> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Config? {
        if (json == null || !json.isJsonObject) {
            return null
        }
        val businessType = json.asJsonObject.get("businessType")
        if (businessType == null || !businessType.isJsonPrimitive) {
            return null
        }
        val configClass = ConfigMap.configClassMap[businessType.asInt] ?: return null
        return context.deserialize(json, configClass)
    }
}
