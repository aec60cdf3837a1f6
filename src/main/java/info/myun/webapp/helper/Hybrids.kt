/*
 * Shared helpers for hybrid objects: generic JSON parsing through one process-wide Gson unless
 * another is passed, a lenient string-to-JSONObject conversion, and error logging tagged with the
 * calling object's class name. Replacing the default converter affects every later call that
 * relies on it.
 */
package info.myun.webapp.helper

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import info.myun.webapp.HybridLogManager
import info.myun.webapp.HybridObject
import org.json.JSONObject

/**
 * 默认Json转换器
 */
@PublishedApi
internal var defaultJsonConverter = Gson()

/**
 * 使用自定义的Json转换器
 */
fun HybridObject.setHybridDefaultJsonConverter(converter: Gson) {
    // This assigns a top-level var, so the new converter applies to all HybridObject instances,
    // not just the receiver.
    defaultJsonConverter = converter
}

/**
 * JsonTo对象
 */
inline fun <reified T> HybridObject.fromJson(
    json: String,
    jsonConverter: Gson = defaultJsonConverter
): T {
    // An anonymous TypeToken subclass keeps the reified T with its generic arguments, such as
    // List<Foo>, which a plain class literal would lose.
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

/**
 * 输出Hybrid错误日志
 */
fun HybridObject.logError(message: String, throwable: Throwable? = null) {
    val context: Context = this.webAppContainer.requireContext()
    HybridLogManager.error(context, this::class.java.simpleName, message, throwable)
}
