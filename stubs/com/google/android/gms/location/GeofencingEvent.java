// Stand-in for Play services location's GeofencingEvent (the geofencing service is not on this
// host): read from the intent's extras as a test or run feeds them: "transition" (int),
// "geofence_ids" (string array), "location" (android.location.Location), "error" (int).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return intent.getIntExtra("error", -1) != -1;
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra("transition", -1);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> list = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra("geofence_ids");
        if (ids != null) {
            for (String id : ids) {
                list.add(new Geofence(id, 0, 0, 0));
            }
        }
        return list;
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra("location");
    }
}
