// Stand-in for Play services location's LocationResult (the location service is not on this
// host): the locations a test or run puts in the intent's "locations" parcelable list extra.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult extractResult(Intent intent) {
        ArrayList<Location> locations = intent.getParcelableArrayListExtra("locations");
        return locations == null ? null : new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
