/*
 * Wraps one shared Gson instance to turn objects into JSON strings and back.
 */
package com.za.common.util

import com.google.gson.Gson

object JsonUtils {
    private val gson: Gson = Gson()
    fun toJson(any: Any): String {
        return gson.toJson(any)
    }
    fun <T> fromJson(json: String, cls: Class<T>): T {
        return gson.fromJson(json, cls)
    }
}
