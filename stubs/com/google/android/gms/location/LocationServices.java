// Stand-in for Play services location's LocationServices (not on this host).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private static final GeofencingClient GEOFENCING = new GeofencingClient();
    private static final FusedLocationProviderClient FUSED = new FusedLocationProviderClient();

    public static GeofencingClient getGeofencingClient(Context context) {
        return GEOFENCING;
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return FUSED;
    }
}
