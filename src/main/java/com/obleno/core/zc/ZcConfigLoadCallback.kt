/*
 * Handles the end of a config download. When the result is a success whose text parses, it
 * installs the config and key in ZCManager, saves the raw text, notifies listeners, reports true
 * and logs success. Otherwise it logs an error code, notifies listeners and reports false.
 */
package com.obleno.core.zc

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.zc.ZCManager

internal class ZcConfigLoadCallback(
    private val sourceTag: String,
    private val listenerCode: Int,
    private val onResult: ((Boolean) -> Unit)?,
    private val configKey: String
) : Function2<URLDataTask, ResultIO, Unit> {
    override fun invoke(dataTask: URLDataTask, result: ResultIO) {
        val success = if (result is ResultIO.Success<*>) {
            @Suppress("UNCHECKED_CAST")
            result.success as Pair<String, Any?>?
        } else null
        val config = success?.let { pair -> ZCManager.parseConfig(pair.first) }
        // A Success with a null payload, or with text that fails to parse, goes to the failure
        // branch.
        if (result is ResultIO.Success<*> && success != null && config != null) {
            ZCManager.config = config
            ZCManager.configKey = configKey
            AdLogger.log(LogType.d, "ZcConfig", "ZC-from-server")
            ZCManager.saveToSharedPreferences(success.first)
            // Config and key are set before this call, so notified listeners see the new values.
            ZCManager.notifyListeners(listenerCode)
            onResult?.invoke(true)
            ZCManager.logZcLoadOk(false, sourceTag)
        } else {
            // Failures that are not an SDKError are logged as UNDEFINED.
            val sdkErrorCode = (result.failure as? SDKError)?.sdkErrorCode
                ?: SDKError.SDKErrorCode.UNDEFINED
            ZCManager.logZcLoadError(false, sourceTag, sdkErrorCode)
            ZCManager.notifyListeners(listenerCode)
            onResult?.invoke(false)
        }
    }
}
