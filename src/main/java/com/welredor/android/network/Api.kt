package com.welredor.android.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The SDK's back end: paths under the workspace at the address the SDK was built with, the API
 * key sent as parameter "k". Calls block; run them off the main thread.
 */
internal class Api(private val baseUrl: String?, private val workspaceId: String, private val apiKey: String) {

    class HttpException(val code: Int, body: String) : IOException("HTTP $code: $body")

    fun get(path: String): String = request("GET", path, null)

    fun post(path: String, body: JsonElement): String = request("POST", path, body.toString())

    private fun request(method: String, path: String, body: String?): String {
        val base = baseUrl ?: throw IOException("No Welredor address configured")
        val url = URL("$base/welredor/workspaces/$workspaceId/$path?k=" + URLEncoder.encode(apiKey, "UTF-8"))
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (code >= 400) throw HttpException(code, text)
            return text
        } finally {
            connection.disconnect()
        }
    }
}

/** A value of event properties (maps, lists, strings, numbers, booleans) as JSON. */
internal fun Any?.toJsonElement(): JsonElement =
    when (this) {
        null -> JsonNull
        is JsonElement -> this
        is String -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJsonElement() })
        is Iterable<*> -> JsonArray(map { it.toJsonElement() })
        else -> JsonPrimitive(toString())
    }
