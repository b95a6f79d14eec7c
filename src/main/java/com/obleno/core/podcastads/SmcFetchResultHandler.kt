/*
 * Turns a URL data task result into a VAST container for the callback. Response text is parsed as
 * an SMC model with Moshi, converted by the manager and passed to processVastContainer with series
 * filtering off, which then receives the callback. A parse failure, a null conversion or a failed
 * request logs a VAST fetch error for uri and passes null to the callback.
 */
package com.obleno.core.podcastads

import android.net.Uri
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.podcast.OblenoAdPodcastManager
import com.obleno.core.podcast.internal.model.smcModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Handler for processing the SMC fetch result.
 * @param manager Reference to the OblenoAdPodcastManager instance for processing the SMC fetch result.
 * @param uri The URI reported when fetching the VAST fails.
 * @param callback Callback function to be executed after processing the SMC fetch result.
 * @param uriBuilder Builder whose URI is named in the log when the response is not a SMC file.
 */
internal class SmcFetchResultHandler(
    private val manager: OblenoAdPodcastManager,
    private val uri: Uri,
    private val callback: (VastContainer?) -> Unit,
    private val uriBuilder: Uri.Builder
) : (URLDataTask, ResultIO) -> Unit {
    override fun invoke(p1: URLDataTask, p2: ResultIO) {
        // Any result that is not Success is handled as a failure below.
        if (p2 is ResultIO.Success) {
            // The pair's first element is the text to parse. If the whole payload is null, neither
            // a log nor the callback runs.
            val success = p2.success as Pair<String, Int>?
            success?.let {
                val moshi = Moshi.Builder().build()
                // The adapter is built fresh on each call from a default Moshi instance.
                val jsonAdapter: JsonAdapter<smcModel> = moshi.adapter(smcModel::class.java)
                var json: smcModel? = null
                try {
                    // Parse exceptions leave json null, so the run branch below still reports the
                    // error and answers null.
                    json = jsonAdapter.fromJson(success.first)
                } catch (e: Exception) {
                    AdLogger.log(LogType.e, "OblenoAdPodcastManager", "$uriBuilder not a SMC file")
                }
                json?.let { smcModelParsed ->
                    val vastContainer = manager.vastFromScmFile(smcModelParsed)
                    if (vastContainer != null) {
                        // Here the callback is handed on and is not called directly by this
                        // handler.
                        manager.processVastContainer(
                            vastContainer,
                            shouldFilterVastSeries = false,
                            callback
                        )
                    } else {
                        // Reached when the SMC model parsed but could not be converted to a VAST
                        // container.
                        manager.logErrorFetchingVast(
                            uri.toString(),
                            "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback."
                        )
                        callback(null)
                    }
                } ?: run {
                    manager.logErrorFetchingVast(
                        uri.toString(),
                        "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback."
                    )
                    callback(null)
                }
            }
        } else {
            // The failure payload is cast to Error, and its message is appended to both log
            // entries as "null" when absent.
            val failure = p2.failure as Error?
            AdLogger.log(
                LogType.e,
                "OblenoAdPodcastManager",
                "error fetching SMC - Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback. / ${failure?.message}"
            )
            // The failure is recorded twice, once through AdLogger and once through the manager's
            // VAST error log.
            manager.logErrorFetchingVast(
                uri.toString(),
                "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback. / ${failure?.message}"
            )
            callback(null)
        }
    }
}
