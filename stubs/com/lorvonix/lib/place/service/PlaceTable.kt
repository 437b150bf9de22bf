// Stand-in for the host app's place database: the small table in stubs/place-table.json (names -> codes).
package com.lorvonix.lib.place.service

import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.io.InputStreamReader

object PlaceTable {
    const val PROPERTY = "shortdistance.place.data"
    private const val DEFAULT_PATH = "stubs/place-table.json"

    class Node(val name: String? = null, val code: Int = 0, val children: List<Node>? = null)

    private class Table(val provinces: List<Node>? = null)

    @Volatile
    private var provinces: List<Node>? = null

    private fun provinces(): List<Node> {
        provinces?.let { return it }
        val path = System.getProperty(PROPERTY) ?: DEFAULT_PATH
        val file = File(path)
        val reader = if (file.isFile) {
            file.reader(Charsets.UTF_8)
        } else {
            // Run from elsewhere than the project folder: the copy on the class path, if any.
            PlaceTable::class.java.classLoader?.getResourceAsStream("place-table.json")
                ?.let { InputStreamReader(it, Charsets.UTF_8) }
        }
        val loaded = reader?.use { Gson().fromJson(it, Table::class.java)?.provinces }.orEmpty()
        if (reader == null) {
            Log.w("PlaceTable", "no place table at ${file.absolutePath}")
        }
        provinces = loaded
        return loaded
    }

    private fun List<Node>?.named(name: String?): Node? =
        if (name.isNullOrEmpty()) null else this?.firstOrNull { it.name == name.trim() }

    /** The province, city and district nodes the names lead to; a level is null once a name does not match. */
    fun lookUp(province: String?, city: String?, district: String?): Triple<Node?, Node?, Node?> {
        val p = provinces().named(province)
        val c = p?.children.named(city)
        val d = c?.children.named(district)
        return Triple(p, c, d)
    }

    fun toPlace(node: Node?): Place =
        if (node == null) Place(0, null, false) else Place(node.code, node.name, true)
}
