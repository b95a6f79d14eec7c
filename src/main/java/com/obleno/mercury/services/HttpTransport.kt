package com.obleno.mercury.services

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Posts a body to a URL. */
internal class HttpTransport {

    /** The response body when the server answers 2xx; null when it answers otherwise or cannot be reached. */
    fun send(url: String, headers: Map<String, String>, body: ByteArray): ByteArray? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                connection.outputStream.use { it.write(body) }
                if (connection.responseCode in 200..299) connection.inputStream.use { it.readBytes() } else null
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            null
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 30000
    }
}
