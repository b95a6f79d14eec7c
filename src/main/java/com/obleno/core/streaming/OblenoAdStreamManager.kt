package com.obleno.core.streaming

import android.util.Base64
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.obleno.common.AdPlayer
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType

/**
 * The stream manager of the stations' live streams. An ad break comes as a title
 * "adwData=" followed by Base64 parts, each "key=value", each ending with a comma; a title that
 * does not end with a comma continues in the next one. The keys read: "duration" (the break, in
 * milliseconds), "adId" (or the stations' "ctx"), "url" (the ad's VAST) and "companion" (the
 * ad's companion, as HTML).
 */
class OblenoAdStreamManager(settings: AdManagerStreamingSettings?) : AdStreamManager(settings) {

    private var pendingAdwData: String = ""

    override fun onMetadataFromPlayer(metadataList: List<AdPlayer.MetadataItem>, metadataTimestamp: Long) {
        for (item in metadataList) {
            listenerList.forEach { it.onMetadataChanged(this, item) }
            val value = item.value.trim('\'')
            if (value.startsWith(adwDataPrefix)) {
                pendingAdwData = value.removePrefix(adwDataPrefix)
            } else if (pendingAdwData.isNotEmpty()) {
                pendingAdwData += value
            } else {
                continue
            }
            if (isMetadataComplete(item)) {
                val fields = decode(pendingAdwData)
                pendingAdwData = ""
                onAdwData(fields, metadataTimestamp)
            }
        }
    }

    private fun decode(adwData: String): Map<String, String> {
        val fields = mutableMapOf<String, String>()
        for (part in adwData.split(",").filter { it.isNotBlank() }) {
            val decoded = try {
                String(Base64.decode(part, Base64.DEFAULT), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                AdLogger.log(LogType.e, "AdStreamManager", "bad adwData part: $part")
                continue
            }
            val separator = decoded.indexOf('=')
            if (separator > 0) fields[decoded.substring(0, separator)] = decoded.substring(separator + 1)
        }
        return fields
    }

    private fun onAdwData(fields: Map<String, String>, metadataTimestamp: Long) {
        val adId = fields["adId"] ?: fields["ctx"]
        fields["duration"]?.toDoubleOrNull()?.let { durationMillis ->
            adBreakDetected(fields["url"], adId, durationMillis / 1000.0, metadataTimestamp)
        }
        val companion = fields["companion"]
        if (adId != null && companion != null) {
            markCompanionOnAd(adId)
            companionDetected(adId, companion)
        }
    }
}
