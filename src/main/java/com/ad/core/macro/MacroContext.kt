package com.ad.core.macro

import com.ad.core.adFetcher.model.Ad
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.macro.VASTErrorCode
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * The values VAST macros in tracking URLs are replaced with; a null value leaves its macro as it
 * stands.
 */
data class MacroContext(
    var errorCode: VASTErrorCode? = null,
    var reason: Int? = null,
    var passedTime: Double? = null,
    var currentContentPosition: Double? = null,
    var breakPosition: Int? = null,
    var blockedAdCategories: List<String>? = null,
    var adCount: Int? = null,
    var transactionId: String? = null,
    var adType: Ad.AdType? = null,
    var universalAdId: String? = null,
    var domain: String? = null,
    var clientUA: String? = null,
    var serverUA: String? = null,
    var deviceIP: String? = null,
    var latLong: String? = null,
    var appBundle: String? = null,
    var serverSide: ServerSide? = null,
    var playerCapabilities: List<PlayerCapabilities>? = null,
    var playerState: List<PlayerState>? = null,
    var adPlayhead: Double? = null,
    var currentAdMediaURL: String? = null,
    var currentAdServingID: String? = null,
    var clickPosition: String? = null,
    var limitAdTracking: Boolean? = null
) {
    /** Every value set in the given context replaces this one's. */
    fun updateContext(macroContext: MacroContext) {
        macroContext.errorCode?.let { errorCode = it }
        macroContext.reason?.let { reason = it }
        macroContext.passedTime?.let { passedTime = it }
        macroContext.currentContentPosition?.let { currentContentPosition = it }
        macroContext.breakPosition?.let { breakPosition = it }
        macroContext.blockedAdCategories?.let { blockedAdCategories = it }
        macroContext.adCount?.let { adCount = it }
        macroContext.transactionId?.let { transactionId = it }
        macroContext.adType?.let { adType = it }
        macroContext.universalAdId?.let { universalAdId = it }
        macroContext.domain?.let { domain = it }
        macroContext.clientUA?.let { clientUA = it }
        macroContext.serverUA?.let { serverUA = it }
        macroContext.deviceIP?.let { deviceIP = it }
        macroContext.latLong?.let { latLong = it }
        macroContext.appBundle?.let { appBundle = it }
        macroContext.serverSide?.let { serverSide = it }
        macroContext.playerCapabilities?.let { playerCapabilities = it }
        macroContext.playerState?.let { playerState = it }
        macroContext.adPlayhead?.let { adPlayhead = it }
        macroContext.currentAdMediaURL?.let { currentAdMediaURL = it }
        macroContext.currentAdServingID?.let { currentAdServingID = it }
        macroContext.clickPosition?.let { clickPosition = it }
        macroContext.limitAdTracking?.let { limitAdTracking = it }
    }

    /** The URL with each macro in [NAME] or %%NAME%% form that has a value replaced, URL-encoded. */
    fun expand(url: String): String {
        val values = mapOf(
            "TIMESTAMP" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date()),
            "CACHEBUSTING" to String.format(Locale.US, "%08d", Random().nextInt(100000000)),
            "ERRORCODE" to errorCode?.toInt()?.toString(),
            "REASON" to reason?.toString(),
            "CONTENTPLAYHEAD" to (currentContentPosition ?: passedTime)?.let { timecode(it) },
            "MEDIAPLAYHEAD" to passedTime?.let { timecode(it) },
            "ADPLAYHEAD" to adPlayhead?.let { timecode(it) },
            "BREAKPOSITION" to breakPosition?.toString(),
            "BLOCKEDADCATEGORIES" to blockedAdCategories?.joinToString(","),
            "ADCOUNT" to adCount?.toString(),
            "TRANSACTIONID" to transactionId,
            "ADTYPE" to adType?.rawValue,
            "UNIVERSALADID" to universalAdId,
            "DOMAIN" to domain,
            "CLIENTUA" to clientUA,
            "SERVERUA" to serverUA,
            "DEVICEIP" to deviceIP,
            "LATLONG" to latLong,
            "APPBUNDLE" to appBundle,
            "SERVERSIDE" to serverSide?.rawValue?.toString(),
            "PLAYERCAPABILITIES" to playerCapabilities?.joinToString(",") { it.rawValue },
            "PLAYERSTATE" to playerState?.joinToString(",") { it.rawValue },
            "ASSETURI" to currentAdMediaURL,
            "ADSERVINGID" to currentAdServingID,
            "CLICKPOS" to clickPosition,
            "LIMITADTRACKING" to limitAdTracking?.let { if (it) "1" else "0" }
        )
        var result = url
        for ((name, value) in values) {
            if (value == null) continue
            val encoded = URLEncoder.encode(value, "UTF-8")
            result = result.replace("[$name]", encoded).replace("%%$name%%", encoded)
        }
        return result
    }

    private fun timecode(seconds: Double): String {
        val millis = (seconds * 1000).toLong()
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000)
    }
}
