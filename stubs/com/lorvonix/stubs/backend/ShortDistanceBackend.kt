// Stand-in for the short-distance server: an in-process store (loaded from a JSON data file) that answers each SDApi call.
package com.lorvonix.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvonix.lib.account.AccountService
import com.lorvonix.lib.componentcore.ApiManager
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The store is a JSON object of collections (arrays of records), read from the file named by the
 * system property `shortdistance.backend.data` (default `stubs/backend-data.json`, relative to the
 * project dir). Collections: cargos, tasks, reaches, adverts, deliveryOptions, checkItems,
 * checkRules, rounds, faults; plus the number `pageSize`.
 *
 * Answers are `{"result":1,"data":...}`, or `{"result":<code>,"errorMsg":...}` for a business
 * error; a failure is thrown as an IOException. A record of `faults` (`{endpoint, kind: "biz" |
 * "failure", message, code}`) makes that endpoint answer so.
 */
object ShortDistanceBackend {

    const val DATA_PROPERTY = "shortdistance.backend.data"
    const val DEFAULT_DATA = "stubs/backend-data.json"

    private const val DEFAULT_PAGE_SIZE = 10
    private const val BIZ_ERROR = 0

    private var store: JsonObject? = null

    // ---- the host's part and tests ----

    /** Reloads the store from the data file, dropping everything put in. */
    @JvmStatic
    @Synchronized
    fun reset() {
        store = load()
    }

    /** Empties the store (no data file). */
    @JvmStatic
    @Synchronized
    fun clear() {
        store = JsonObject()
    }

    /** Adds a record to a collection, e.g. put("cargos", "{...}"). */
    @JvmStatic
    @Synchronized
    fun put(collection: String, record: JsonObject) {
        val list = store().getAsJsonArray(collection) ?: JsonArray().also { store().add(collection, it) }
        list.add(record)
    }

    @JvmStatic
    fun put(collection: String, recordJson: String) {
        put(collection, JsonParser.parseString(recordJson).asJsonObject)
    }

    /** Removes the records of a collection whose field equals value (compared as text). */
    @JvmStatic
    @Synchronized
    fun remove(collection: String, field: String, value: Any) {
        val list = store().getAsJsonArray(collection) ?: return
        val keep = JsonArray()
        list.forEach { if (text(it.asJsonObject, field) != value.toString()) keep.add(it) }
        store().add(collection, keep)
    }

    /** A copy of a collection, for reading the server's state back. */
    @JvmStatic
    @Synchronized
    fun records(collection: String): List<JsonObject> =
        store().getAsJsonArray(collection)?.map { it.asJsonObject.deepCopy() } ?: emptyList()

    @JvmStatic
    @Synchronized
    fun setNumber(key: String, value: Number) {
        store().addProperty(key, value)
    }

    // ---- the server ----

    /** Answers one call: endpoint is the SDApi method name, requestJson its request body. */
    @JvmStatic
    @Synchronized
    @Throws(IOException::class)
    fun handle(endpoint: String, requestJson: String): String {
        val request = JsonParser.parseString(requestJson).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        records("faults").firstOrNull { text(it, "endpoint") == endpoint }?.let { fault ->
            if (text(fault, "kind") == "failure") {
                throw IOException(text(fault, "message") ?: "network failure")
            }
            return bizError(text(fault, "message") ?: "服务繁忙", int(fault, "code") ?: BIZ_ERROR)
        }
        val answer: Any? = when (endpoint) {
            "cargoList" -> cargoList(request)
            "noticeQueryTask" -> queryTask()
            "noticeReceiveTask" -> receiveTask(request)
            "noticeDoReach" -> doReach(request) ?: return bizError("任务不存在")
            "noticeAdvertNoticeCard" -> advert(request)
            "listConfigDeliveryOptions" -> deliveryOptions(request)
            "cargoInfo" -> cargoInfo(request) ?: return bizError("货源已下架")
            "getCheckItemList" -> store().getAsJsonArray("checkItems") ?: JsonArray()
            "getCheckInfo" -> checkInfo(request)
            "guidePoiInfo" -> guidePoiInfo(request) ?: return bizError("推荐地址不存在")
            else -> return bizError("unknown endpoint $endpoint")
        }
        val body = JsonObject()
        body.addProperty("result", 1)
        body.add("data", answer as? JsonElement ?: JsonNull.INSTANCE)
        return body.toString()
    }

    private fun cargoList(request: JsonObject): JsonObject {
        val location = request.getAsJsonObject("location")
        val lat = location?.let { double(it, "latitude") } ?: 0.0
        val lon = location?.let { double(it, "longitude") } ?: 0.0
        val cityId = request.getAsJsonObject("cityInfo")?.let { int(it, "cityId") } ?: 0
        val select = request.getAsJsonObject("selectItem")
        val maxKm = select?.let { int(it, "distance") } ?: 0
        val withReservation = select?.let { bool(it, "reservationReceiveFlag") } ?: true
        val page = request.getAsJsonObject("searchPage")
        val sent = page?.let { int(it, "totalCount") } ?: 0
        // The first page fixes baseTime; later pages leave out cargos published after it, so the
        // order of the pages does not shift under the driver.
        val baseTime = page?.let { long(it, "baseTime") }?.takeIf { it > 0 } ?: System.currentTimeMillis()
        val floorMark = page?.let { text(it, "floorMark") } ?: ""

        val matching = records("cargos")
            .filter { int(it, "cityId") == cityId }
            .filter { (long(it, "publishTime") ?: 0L) <= baseTime }
            .filter { withReservation || bool(it, "reservationFlag") != true }
            .map { it to distanceMeters(lat, lon, double(it, "lat") ?: 0.0, double(it, "lon") ?: 0.0) }
            .filter { maxKm <= 0 || it.second <= maxKm * 1000.0 }
            .sortedWith(compareBy<Pair<JsonObject, Double>>({ it.second }, { long(it.first, "cargoId") ?: 0L }))
        // floorMark names the last cargo sent; the next page starts after it. Without it (or when
        // that cargo is gone) the count already sent is skipped.
        val markIndex = matching.indexOfFirst { text(it.first, "cargoId") == floorMark }
        val start = if (markIndex >= 0) markIndex + 1 else sent
        val pageSize = int(store(), "pageSize") ?: DEFAULT_PAGE_SIZE
        val pageItems = matching.drop(start).take(pageSize)

        val cargos = JsonArray()
        pageItems.forEach { (record, meters) ->
            val item = record.deepCopy()
            listOf("cityId", "districtId", "lat", "lon", "publishTime").forEach { item.remove(it) }
            item.addProperty("distance", distanceText(meters))
            cargos.add(item)
        }
        val data = JsonObject()
        data.addProperty("lastPageFlag", start + pageItems.size >= matching.size)
        data.addProperty("totalCount", sent + pageItems.size)
        data.addProperty("baseTime", baseTime)
        data.addProperty("floorMark", pageItems.lastOrNull()?.let { text(it.first, "cargoId") } ?: floorMark)
        data.add("cargos", cargos)
        return data
    }

    private fun currentDriverId(): String? = ApiManager.getImpl(AccountService::class.java)?.userId

    /** A task record without driverId is every driver's. */
    private fun driverTasks(): List<JsonObject> {
        val driverId = currentDriverId()
        return store().getAsJsonArray("tasks")?.map { it.asJsonObject }
            ?.filter { !it.has("driverId") || text(it, "driverId") == driverId } ?: emptyList()
    }

    private fun queryTask(): JsonObject? {
        val now = System.currentTimeMillis()
        val task = driverTasks()
            .filter { expireAt(it) > now }
            .minByOrNull { expireAt(it) } ?: return null
        val data = task.deepCopy()
        listOf("driverId", "expireAt", "expiresInSec", "received", "needReceive").forEach { data.remove(it) }
        data.addProperty("effectiveDate", expireAt(task) - now)
        // 1: the driver still has to receive it
        data.addProperty("needSetTask", if (bool(task, "needReceive") == true && bool(task, "received") != true) 1 else 0)
        return data
    }

    private fun receiveTask(request: JsonObject): JsonObject {
        val task = driverTasks().firstOrNull { int(it, "taskId") == int(request, "taskId") }
        val res = task != null && bool(task, "received") != true && expireAt(task) > System.currentTimeMillis()
        if (res) {
            task!!.addProperty("received", true)
        }
        return JsonObject().also { it.addProperty("res", res) }
    }

    private fun doReach(request: JsonObject): JsonObject? {
        val taskId = int(request, "taskId")
        driverTasks().firstOrNull { int(it, "taskId") == taskId } ?: return null
        val reach = JsonObject()
        reach.addProperty("taskId", taskId)
        reach.addProperty("eventType", int(request, "eventType"))
        reach.addProperty("driverId", currentDriverId())
        reach.addProperty("time", System.currentTimeMillis())
        put("reaches", reach)
        return JsonObject()
    }

    private fun advert(request: JsonObject): JsonObject? {
        val cityId = int(request, "cityId")
        val advert = records("adverts").firstOrNull { int(it, "cityId") == cityId } ?: return null
        advert.remove("cityId")
        return advert
    }

    /**
     * Each option record applies to all cities (cityId 0), a city, or a district of it; per
     * businessType the most specific one that applies is sent.
     */
    private fun deliveryOptions(request: JsonObject): JsonObject {
        val cityId = int(request, "cityId") ?: 0
        val districtId = int(request, "districtId") ?: 0
        val chosen = LinkedHashMap<Int, Pair<Int, JsonObject>>()
        records("deliveryOptions").forEach { record ->
            val recordCity = int(record, "cityId") ?: 0
            val recordDistrict = int(record, "districtId") ?: 0
            val applies = (recordCity == 0 || recordCity == cityId) && (recordDistrict == 0 || recordDistrict == districtId)
            val config = record.getAsJsonObject("config")
            val type = config?.let { int(it, "businessType") }
            if (applies && type != null) {
                val rank = (if (recordCity != 0) 1 else 0) + (if (recordDistrict != 0) 2 else 0)
                val held = chosen[type]
                if (held == null || rank >= held.first) {
                    chosen[type] = rank to config
                }
            }
        }
        val list = JsonArray()
        chosen.values.forEach { list.add(it.second) }
        return JsonObject().also { it.add("configItemList", list) }
    }

    private fun cargoInfo(request: JsonObject): JsonObject? {
        val cargoId = long(request, "cargoId")
        val cargo = records("cargos").firstOrNull { long(it, "cargoId") == cargoId } ?: return null
        val lat = double(request, "lat")
        val lng = double(request, "lng")
        val distance = if (lat != null && lng != null) {
            distanceText(distanceMeters(lat, lng, double(cargo, "lat") ?: 0.0, double(cargo, "lon") ?: 0.0))
        } else null
        val data = JsonObject()
        data.addProperty("cargoId", cargoId)
        data.addProperty("loadAddress", text(cargo, "loadAddress"))
        data.addProperty("unloadAddress", text(cargo, "unloadAddress"))
        data.addProperty("freight", text(cargo, "expenses"))
        data.addProperty("moneySymbol", text(cargo, "expensesSign"))
        data.addProperty("loadTime", text(cargo, "loadDateTime"))
        data.addProperty("cargoType", if (bool(cargo, "reservationFlag") == true) 2 else 1)
        data.addProperty("loadDistance", distance)
        val sound = JsonArray()
        listOfNotNull(
            distance?.let { "距您$it" },
            text(cargo, "loadAddress")?.let { "从$it" },
            text(cargo, "unloadAddress")?.let { "到$it" },
            text(cargo, "expenses")?.let { "运费$it${text(cargo, "expensesSign") ?: ""}" },
        ).forEach { sound.add(it) }
        data.add("soundSeg", sound)
        return data
    }

    /**
     * A check rule lists the drivers and/or cities that pass it (a missing list lets everyone
     * through); a failing check shows failCode (a key of its check item's message) and its link.
     */
    private fun checkInfo(request: JsonObject): JsonArray {
        val driverId = text(request, "driverId")
        val cityCode = text(request, "cityCode")
        val answer = JsonArray()
        records("checkRules").forEach { rule ->
            val drivers = rule.getAsJsonArray("drivers")?.map { it.asString }
            val cities = rule.getAsJsonArray("cities")?.map { it.asString }
            val pass = (drivers == null || driverId in drivers) && (cities == null || cityCode in cities)
            val link = text(rule, "linkUrl") ?: ""
            val result = JsonObject()
            result.addProperty("success", true)
            result.addProperty("type", int(rule, "type"))
            result.addProperty("passStatus", if (pass) 1 else int(rule, "failStatus") ?: 0)
            result.addProperty("msgToShow", if (pass) "" else text(rule, "failCode") ?: "")
            result.addProperty("needJump", !pass && link.isNotEmpty())
            result.addProperty("linkUrl", if (pass) "" else link)
            answer.add(result)
        }
        return answer
    }

    /**
     * A round is valid for validMinutes after the push was sent. Distances and driving times are
     * taken from the request's position (none without a fix) at the store's speedKmh.
     */
    private fun guidePoiInfo(request: JsonObject): JsonObject? {
        val round = records("rounds").firstOrNull { text(it, "roundId") == text(request, "roundId") } ?: return null
        val pushTime = long(request, "pushTime") ?: 0L
        val validMs = (long(round, "validMinutes") ?: 0L) * 60_000L
        val data = JsonObject()
        if (System.currentTimeMillis() > pushTime + validMs) {
            data.addProperty("isExpire", true)
            data.addProperty("expireDesc", text(round, "expireDesc"))
            return data
        }
        val lat = double(request, "lat") ?: 0.0
        val lon = double(request, "lon") ?: 0.0
        val hasFix = lat != 0.0 || lon != 0.0
        val speedKmh = double(store(), "speedKmh") ?: 30.0
        val list = JsonArray()
        round.getAsJsonArray("addresses")?.forEach { element ->
            val address = element.asJsonObject
            val item = JsonObject()
            item.addProperty("poi", text(address, "poi"))
            item.addProperty("poiDetail", text(address, "poiDetail"))
            item.addProperty("lat", double(address, "lat"))
            item.addProperty("lon", double(address, "lon"))
            item.addProperty("buttonDesc", text(address, "buttonDesc") ?: "去这里")
            item.addProperty("showDistanceAndTime", hasFix)
            if (hasFix) {
                val meters = distanceMeters(lat, lon, double(address, "lat") ?: 0.0, double(address, "lon") ?: 0.0)
                item.addProperty("distanceDesc", "距离")
                item.addProperty("distance", distanceText(meters))
                item.addProperty("timeDesc", "预计用时")
                item.addProperty("time", "${maxOf(1, (meters / 1000.0 / speedKmh * 60).roundToInt())}分钟")
            }
            list.add(item)
        }
        data.addProperty("isExpire", false)
        data.add("poiDetailDTOList", list)
        return data
    }

    // ---- helpers ----

    private fun bizError(message: String, code: Int = BIZ_ERROR): String {
        val body = JsonObject()
        body.addProperty("result", code)
        body.addProperty("errorMsg", message)
        return body.toString()
    }

    /** expireAt (ms) of a task; expiresInSec in the data file counts from when the store was loaded. */
    private fun expireAt(task: JsonObject): Long = long(task, "expireAt") ?: 0L

    private fun store(): JsonObject = store ?: load().also { store = it }

    private fun load(): JsonObject {
        val path = System.getProperty(DATA_PROPERTY) ?: DEFAULT_DATA
        var file = File(path)
        if (!file.isAbsolute && !file.exists()) {
            System.getProperty("basedir")?.let { file = File(it, path) }
        }
        val data = JsonParser.parseString(file.readText()).asJsonObject
        val now = System.currentTimeMillis()
        data.getAsJsonArray("tasks")?.forEach { element ->
            val task = element.asJsonObject
            long(task, "expiresInSec")?.let { task.addProperty("expireAt", now + it * 1000) }
        }
        data.getAsJsonArray("cargos")?.forEach { element ->
            val cargo = element.asJsonObject
            long(cargo, "publishedSecAgo")?.let {
                cargo.remove("publishedSecAgo")
                cargo.addProperty("publishTime", now - it * 1000)
            }
        }
        return data
    }

    /** Great-circle distance in metres. */
    private fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * 6_371_000.0 * asin(sqrt(a))
    }

    private fun distanceText(meters: Double): String =
        if (meters < 1000) "${meters.roundToInt()}m" else String.format(Locale.US, "%.1fkm", meters / 1000)

    private fun field(o: JsonObject, key: String): JsonElement? = o.get(key)?.takeIf { !it.isJsonNull }
    private fun text(o: JsonObject, key: String): String? = field(o, key)?.asString
    private fun int(o: JsonObject, key: String): Int? = field(o, key)?.asInt
    private fun long(o: JsonObject, key: String): Long? = field(o, key)?.asLong
    private fun double(o: JsonObject, key: String): Double? = field(o, key)?.asDouble
    private fun bool(o: JsonObject, key: String): Boolean? = field(o, key)?.asBoolean
}
