/*
 * Reads the Google Play services advertising ID for the context, and returns null if the lookup
 * throws any exception.
 */
package com.obleno.core.advertising

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdvertisingIdFetcher(private val context: Context) {

    suspend fun fetch(): String? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            null
        }
    }
}
