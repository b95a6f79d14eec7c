/*
 * Waits for a location permission and then restarts location updates. Each run checks coarse or
 * fine location permission against the SDK application context and restarts the tracker's updates
 * when either is granted. Otherwise it reposts itself on the tracker's handler.
 */
package com.obleno.datacollector.endpoint;

import android.content.Context;

import com.ad.core.AdSDK;
import com.ad.core.utils.common.PermissionUtils;

public final class LocationPermissionRunnable implements Runnable {
    public final LocationTracker owner;

    public LocationPermissionRunnable(LocationTracker locationTracker) {
        this.owner = locationTracker;
    }

    @Override
    public final void run() {
        Context applicationContext = AdSDK.INSTANCE.getApplicationContext();
        // With no application context yet, the check is skipped and the runnable retries one
        // second later.
        if (applicationContext != null) {
            LocationTracker locationTracker = this.owner;
            PermissionUtils utils = PermissionUtils.INSTANCE;
            // The code treats a result of 0 as granted, and either permission on its own is
            // enough.
            if (utils.checkCallingOrSelfPermission(applicationContext, "android.permission.ACCESS_COARSE_LOCATION") == 0
                    || utils.checkCallingOrSelfPermission(applicationContext, "android.permission.ACCESS_FINE_LOCATION")
                    == 0) {
                // Updates are stopped before they start, and the return means no retry is posted
                // once permission is found.
                locationTracker.stopUpdates();
                locationTracker.startUpdates();
                return;
            }
        }
        // Check again in a second until a location permission is granted.
        this.owner.handler.postDelayed(this, 1000L);
    }
}
