/*
 * Wraps PackageManager and Geocoder calls whose signatures change at API level 33. It uses the
 * flag-object or listener form there and the deprecated form below. The geocoder pair turns both
 * forms into a single callback that receives a list, and getFromLocationCompat suspends until that
 * callback fires.
 */
package com.obleno.common.extension

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Suppress("DEPRECATION")
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo {
    return if (Build.VERSION.SDK_INT >= 33) {
        // The flags are widened to Long because ApplicationInfoFlags.of takes a long.
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else
        getApplicationInfo(packageName, flags)
}

suspend fun Geocoder.getFromLocationCompat(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
    // Below API 33 the callback fires before getFromLocationCompatAsync returns, so the coroutine
    // resumes without really suspending.
    return suspendCoroutine {continuation ->
        getFromLocationCompatAsync(latitude, longitude, maxResults) { continuation.resume(it) }
    }
}

fun Geocoder.getFromLocationCompatAsync(latitude: Double, longitude: Double, maxResults: Int, onResult: (List<Address>) -> Unit){
    if (Build.VERSION.SDK_INT >= 33) {
        getFromLocation(latitude, longitude, maxResults, object : Geocoder.GeocodeListener{
            // Errors become an empty list, so callers cannot tell a failed lookup from an address
            // with no matches.
            override fun onError(errorMessage: String?) {
                onResult(emptyList())
            }

            override fun onGeocode(addresses: MutableList<Address>) {
                onResult(addresses)
            }
        })
    } else {
        // This branch runs the lookup synchronously on the calling thread; an IOException or a
        // null result becomes an empty list.
        val addresses = try {
            getFromLocation(latitude, longitude, maxResults) ?: emptyList()
        } catch (e: IOException) {
            emptyList()
        }
        onResult(addresses)
    }
}

@Suppress("DEPRECATION")
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo{
    return if (Build.VERSION.SDK_INT >= 33) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else
        getPackageInfo(packageName, flags)
}
