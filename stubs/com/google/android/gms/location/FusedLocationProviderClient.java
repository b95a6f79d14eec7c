// Stand-in for Play services location's FusedLocationProviderClient (the location service is not
// on this host): keeps the pending intent updates were asked for; no fixes come from here, a test
// or run sends them to the receiver itself, so there is no last location (as on a device without a
// fix).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    PendingIntent updates;

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        updates = intent;
        return new Task<>(null, null);
    }

    public Task<Location> getLastLocation() {
        return new Task<>(null, null);
    }
}
