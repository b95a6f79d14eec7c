package com.ad.core.macro

import com.ad.core.module.AdBaseManagerForModules
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.common.macro.VASTErrorCode
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Calls tracking URLs (impressions, trackings, errors, clicks) in the background, once each, after
 * expanding their macros with the manager's macro context.
 */
object UrlEventDispatcher {
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun fireWithMacroExpansion(
        urlString: String,
        adBaseManagerForModules: AdBaseManagerForModules?,
        errorCode: VASTErrorCode? = null
    ) {
        if (urlString.isBlank()) return
        val context = (adBaseManagerForModules?.macroContext?.copy() ?: MacroContext())
        errorCode?.let { context.errorCode = it }
        val expanded = context.expand(urlString.trim())
        synchronized(this) {
            executor.execute { fire(expanded) }
        }
    }

    private fun fire(urlString: String) {
        try {
            val connection = URL(urlString).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.responseCode
            connection.disconnect()
        } catch (e: Exception) {
            AdLogger.log(LogType.w, "UrlEventDispatcher", "Failed to fire $urlString: ${e.message}")
        }
    }

    /** Drops the calls not made yet; later fires go through a new queue. */
    fun cleanup() {
        synchronized(this) {
            executor.shutdownNow()
            executor = Executors.newSingleThreadExecutor()
        }
    }
}
