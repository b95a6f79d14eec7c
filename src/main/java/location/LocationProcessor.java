package location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.TimeZone;

import app.store.FrameworkStore;
import storage.LocationDatabase;

/**
 * Keeps the location fixes the location service delivered, for clustering and journeys.
 */
public final class LocationProcessor {

    public static void processLocations(Context context, FrameworkStore settings, ArrayList<Location> locations) {
        if (!settings.isConsentGranted() || locations == null || locations.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        new LocationDatabase(context).insertLocations(locations, now, TimeZone.getDefault().getOffset(now));
    }
}
