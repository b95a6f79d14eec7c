// Stand-in for Play services location's GeofencingClient (the geofencing service is not on this
// host): keeps the geofences registered on this host.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {
    static final List<Geofence> REGISTERED = new ArrayList<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (REGISTERED) {
            REGISTERED.addAll(request.geofences);
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (REGISTERED) {
            REGISTERED.clear();
        }
        return new Task<>(null, null);
    }
}
