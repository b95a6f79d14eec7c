package com.ad.core.adFetcher

import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.module.ModuleManager
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.core.manager.AdPlaylistManager
import com.obleno.core.vast.VastFormatException
import com.obleno.core.vast.VastParseException
import com.obleno.core.vast.VastParser

/**
 * Fetches a VAST response from an ad server and turns its inline ads into ad data, in the order
 * the response gives them. The completion runs on the request's thread with the ads, the
 * response's properties (its version, and "errors": its no-ad error URLs, space separated), an
 * error when the request failed or the response could not be parsed or held no ad, and the
 * content id (none here).
 */
object VastFetcher {
    private const val TIMEOUT_MILLIS = 10000

    fun fetch(
        urlString: String,
        completion: (List<AdDataForModules>?, Map<String, String?>?, Error?, String?) -> Unit
    ) {
        URLDataTask(urlString, Utils.HttpMethodEnum.GET, null, null, TIMEOUT_MILLIS).execute { _, result ->
            if (result !is ResultIO.Success) {
                completion(null, null, result.failure as? Error, null)
                return@execute
            }
            @Suppress("UNCHECKED_CAST")
            val xml = (result.success as Pair<String, Int>).first
            val container = try {
                VastParser(xml).parse()
            } catch (e: VastParseException) {
                completion(null, null, SDKError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, e.message), null)
                return@execute
            } catch (e: VastFormatException) {
                completion(null, null, SDKError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, e.message), null)
                return@execute
            }
            val properties = mapOf("version" to container.version, "errors" to container.errors.joinToString(" "))
            val ads = container.ads.filter { it.inLine != null }.map { AdDataImpl(it.id, it, listOf()) }
            if (ads.isEmpty()) {
                completion(ads, properties, SDKError(SDKError.SDKErrorCode.NO_ADS), null)
            } else {
                completion(ads, properties, null, null)
            }
        }
    }

    /**
     * Builds an ad manager with the settings from the ads the server gives, announced to the
     * modules. A response without ads still gives a manager, which reports the response's no-ad
     * error URLs when played; only a failed request or an unreadable response gives an error.
     * The completion runs on the main thread, where the manager is then prepared and played.
     */
    fun requestAdManager(urlString: String, settings: AdManagerSettings, completion: (AdManager?, Error?) -> Unit) {
        fetch(urlString) { ads, properties, error, _ ->
            Handler(Looper.getMainLooper()).post { buildAdManager(ads, properties, error, settings, completion) }
        }
    }

    private fun buildAdManager(
        ads: List<AdDataForModules>?,
        properties: Map<String, String?>?,
        error: Error?,
        settings: AdManagerSettings,
        completion: (AdManager?, Error?) -> Unit
    ) {
        if (ads == null) {
            completion(null, error)
            return
        }
        val noAdUrls = properties?.get("errors")?.split(" ")?.filter { it.isNotEmpty() } ?: listOf()
        val noAdsErrorMap = if (ads.isEmpty() && noAdUrls.isNotEmpty()) mapOf(0 to noAdUrls) else null
        val manager = AdPlaylistManager(ads, noAdsErrorMap, ads.size, false)
        manager.adManagerSettings = settings
        ModuleManager.adManagerCreatedWith(manager)
        completion(manager, null)
    }
}
