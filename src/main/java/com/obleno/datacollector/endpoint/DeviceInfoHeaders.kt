package com.obleno.datacollector.endpoint

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.ad.core.AdSDK
import com.obleno.common.Utils
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.WifiModel
import com.obleno.datacollector.mapper.PrivacyRegulationsMapper
import java.util.UUID

// The DeviceInfoHelper readers that take the SDK's context and consent from AdSDK and the core
// manager rather than from their callers.

private const val SCHEMA_VERSION = 1
private const val PREFERENCES = "com.obleno.datacollector"
private const val KEY_INSTALLATION_ID = "installationID"

/** Who sends a collector message, when, and under which consent; the installation id is made once. */
internal fun DeviceInfoHelper.constructHeaderFieldsModel(advertisingId: String?, limitedAdTracking: Boolean): HeaderFieldsModel {
    val context = AdSDK.applicationContext
    return HeaderFieldsModel(
        advertisingId.orEmpty(),
        limitedAdTracking,
        context?.packageName.orEmpty(),
        context?.let { installationId(it) }.orEmpty(),
        SCHEMA_VERSION,
        AdSDK.applicationVersion,
        Utils.currentTimeMillis,
        PrivacyRegulationsMapper().instanceFromOblenoCoreManager()
    )
}

/** The HTTP headers of a collector call: the user agent, and the listener's id unless ad tracking is limited. */
internal fun DeviceInfoHelper.constructHttpHeadersMap(advertisingId: String?, limitedAdTracking: Boolean): Map<String, String> {
    val headers = linkedMapOf("User-Agent" to Utils.defaultUserAgent)
    if (!limitedAdTracking && !advertisingId.isNullOrEmpty()) {
        headers["X-Listener-Id"] = advertisingId
    }
    return headers
}

/** Whether the device is on Wi-Fi, with the network's name where the app may read it. */
internal fun DeviceInfoHelper.getWifiModel(): WifiModel? {
    val context = AdSDK.applicationContext ?: return null
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
    val connected = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    @Suppress("DEPRECATION")
    val ssid = if (connected) {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.ssid
            ?.removeSurrounding("\"")?.takeIf { it != WifiManager.UNKNOWN_SSID }
    } else null
    return WifiModel(connected, ssid)
}

private fun installationId(context: Context): String {
    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    return preferences.getString(KEY_INSTALLATION_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_INSTALLATION_ID, it).apply() }
}
