package com.obleno.core.podcastads

import android.net.Uri
import com.obleno.core.podcast.OblenoAdPodcastManager

/**
 * Fetches a session id for the decorated URI, then fetches the VAST or SMC file.
 * @param manager Manager used for the session id, the vastEnabled flag and the file fetching.
 * @param uri The base URI.
 * @param callback Callback function to be executed after processing the decorated URI.
 * @param fallbackUri Further URI handed on to the VAST or SMC fetch callback.
 */
class DecoratedUriCallback(private val manager: OblenoAdPodcastManager, private val uri: Uri, private val callback: ((Boolean, Exception?) -> Unit)?, private val fallbackUri: Uri) :
    (Uri) -> Unit {
    /**
     * Runs with the decorated URI; exactly one of the VAST or SMC fetches starts, and only once a
     * session id exists.
     */
    override fun invoke(decoratedUri: Uri) {
        manager.fetchSessionId(decoratedUri) { sessionId ->
            sessionId?.let {
                // The flag is read when the session id arrives, not when this callback was built.
                if (manager.vastEnabled) {
                    // Fetch VAST file
                    manager.fetchVastFileWithContinuation(
                        uri,sessionId,
                        VastFetchCallback(fallbackUri, uri, decoratedUri, manager,callback)
                    )
                } else {
                    // SMC case - fetch SMC file
                    manager.fetchSmcFileWithContinuation(
                        uri, sessionId,
                        SmcFetchCallback(
                            uri,
                            decoratedUri,
                            fallbackUri,
                            manager,callback
                        )
                    )
                }
            } ?: run {
                // A null session id ends the flow here with failure; a null callback makes this a
                // no-op.
                callback?.let { it(false, Exception("Could not generate session Id")) }
            }
        }
    }
}
