/*
 * Converts JSON trees parsed by Gson or by org.json into nested lists and maps, recursing through
 * arrays and objects.
 */
package com.za.network.http

import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    /**
     * Gson primitives and JsonNull come back as the same element objects rather than unwrapped
     * values, so a JsonPrimitive 5 stays a JsonPrimitive. Objects become a LinkedHashMap in key
     * order, and arrays become an ArrayList.
     */
    fun toNative(element: JsonElement) : Any {

        if (element.isJsonNull || element.isJsonPrimitive) {
            return element
        } else if (element.isJsonArray) {
            val array = element.asJsonArray
            val list = ArrayList<Any>()
            array.forEach {
                list.add(toNative(it))
            }
            return list
        } else if (element.isJsonObject) {
            val obj = element.asJsonObject
            val map = LinkedHashMap<String, Any>()
            obj.keySet().forEach {
                val value = obj[it]
                map[it] = toNative(value)
            }
            return map
        }
        return element
    }


    fun convertObject(
            jsonObject: JSONObject,
            linkedTreeMap: LinkedTreeMap<String, Any?>? = null
    ): LinkedTreeMap<String, Any?> {
        // Fills the given map when one is passed, otherwise a new one. Nested objects and arrays
        // are converted recursively, and other values, including JSONObject.NULL, are stored
        // exactly as opt returns them.
        val map = linkedTreeMap ?: LinkedTreeMap<String, Any?>()
        val keys = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject.opt(key)
            if (value is JSONObject) {
                val deepMap = LinkedTreeMap<String, Any?>()
                map[key] = convertObject(value, deepMap)
            } else if (value is JSONArray) {
                val deepList = arrayListOf<Any?>()
                map[key] = convertArray(value, deepList)
            } else {
                map[key] = value
            }
        }
        return map
    }


    fun convertArray(jsonArray: JSONArray, deepList: ArrayList<Any?>? = null): ArrayList<Any?> {
        // Works like convertObject and keeps element order; nested containers always get fresh
        // collections.
        val list = deepList ?: arrayListOf()
        val length = jsonArray.length()

        for (index in 0 until length) {
            val value = jsonArray.opt(index)
            if (value is JSONArray) {
                list.add(convertArray(value))
            } else if (value is JSONObject) {
                list.add(convertObject(value))
            } else {
                list.add(value)
            }
        }
        return list
    }

}
