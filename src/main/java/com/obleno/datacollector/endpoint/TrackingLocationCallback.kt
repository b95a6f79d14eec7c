package com.obleno.datacollector.endpoint

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class TrackingLocationCallback(private val tracker: LocationTracker) : LocationCallback() {


    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)

        // Prefers the first location in the batch and falls back to lastLocation; no call is made
        // when both are null.
        val lastLocationResult = locationResult.locations.firstOrNull() ?: locationResult.lastLocation
        if (lastLocationResult != null) {
            tracker.makeTrackingCall(lastLocationResult)
        }

    }


}
