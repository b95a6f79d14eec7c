package com.ad.core.utils.phone

import com.obleno.common.SDKError
import com.obleno.common.Utils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * One HTTP request. It succeeds with the pair (body, status code) when the server answers 2xx, and
 * fails with an SDKError otherwise.
 * @param timeout connect and read timeout in milliseconds
 */
class URLDataTask(
    val urlString: String,
    val method: Utils.HttpMethodEnum,
    val headers: Map<String, String>?,
    val body: ByteArray?,
    val timeout: Int
) {
    suspend fun executeSuspendingCall(dispatcher: CoroutineDispatcher): ResultIO = withContext(dispatcher) { call() }

    /** Runs the request on its own thread and hands the result to the completion there. */
    fun execute(completion: (URLDataTask, ResultIO) -> Unit) {
        Thread { completion(this, call()) }.start()
    }

    private fun call(): ResultIO {
        val connection = try {
            URL(urlString).openConnection() as HttpURLConnection
        } catch (e: MalformedURLException) {
            return ResultIO.Failure(SDKError(SDKError.SDKErrorCode.MALFORMED_URL, e.message))
        } catch (e: IOException) {
            return ResultIO.Failure(SDKError(SDKError.SDKErrorCode.UNDEFINED, e.message))
        }
        return try {
            connection.requestMethod = method.name
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            body?.let {
                connection.doOutput = true
                connection.outputStream.use { out -> out.write(it) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                ResultIO.Failure(SDKError(SDKError.SDKErrorCode.UNDEFINED, "HTTP $code"))
            } else {
                val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                ResultIO.Success(Pair(text, code))
            }
        } catch (e: IOException) {
            ResultIO.Failure(SDKError(SDKError.SDKErrorCode.UNDEFINED, e.message))
        } finally {
            connection.disconnect()
        }
    }
}
