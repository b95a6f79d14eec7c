// Stand-in for Play services location's FusedLocationProviderClient (the location service is not
// on this host): keeps the pending intent updates were asked for; no fixes come from here, a test
// or run sends them to the receiver itself.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    PendingIntent updates;

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        updates = intent;
        return new Task<>(null, null);
    }
}
