/*
 * Parses JSON with one shared Gson instance. Parse failures are logged through LogUtils and turned
 * into null.
 */
package com.v.common.util

import com.google.gson.Gson
import com.google.gson.JsonParseException

object GsonUtil {

    private val gson = Gson()

    /**
     * Null or unparseable json gives null.
     */
    @JvmStatic
    fun <T> get(json: String?, cls: Class<T>): T? {
        return try {
            // Gson's JsonSyntaxException extends JsonParseException, so malformed text is caught
            // here too.
            gson.fromJson(json, cls)
        } catch (e: JsonParseException) {
            LogUtils.e("GsonUtil", "解析异常：${e.message}")
            null
        }
    }
}
