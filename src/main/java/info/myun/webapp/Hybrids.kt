/*
 * Shared helpers for hybrid objects: a replaceable module-wide Gson that typed parsing uses by
 * default, tolerant JSONObject parsing, and error logging tagged with the calling object's class
 * name.
 */
package info.myun.webapp

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

var defaultJsonConverter: Gson = Gson()

fun HybridObject.setHybridDefaultJsonConverter(converter: Gson) {
    defaultJsonConverter = converter
}

inline fun <reified T> HybridObject.fromJson(json: String, jsonConverter: Gson = defaultJsonConverter): T {
    // The anonymous TypeToken captures the reified T, including generic arguments such as
    // List<Foo>, as the target type for parsing.
    return jsonConverter.fromJson(json, object : TypeToken<T>() {}.type)
}

inline fun <reified T> String.toParams(jsonConverter: Gson = defaultJsonConverter): T {
    return jsonConverter.fromJson(this, object : TypeToken<T>() {}.type)
}

fun String.toJsonObject(): JSONObject {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        JSONObject()
    }
}

fun HybridObject.logError(message: String, throwable: Throwable? = null) {
    HybridLogManager.error(webAppContainer.requireContext(), this::class.java.simpleName, message, throwable)
}
