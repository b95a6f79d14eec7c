/*
 * Runs when geofence registration succeeds: saves the location the geofences were built around as
 * the last update, then clears GeofenceManager.updating so refreshGeofences accepts the next
 * refresh.
 */
package geofence;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import app.store.FrameworkStore;

/**
 * Stores the location of the last geofence update once geofences are registered.
 */
public final class GeofenceAddSuccessListener implements OnSuccessListener<Void> {

    public final FrameworkStore callback;
    public final LatLng location;

    public GeofenceAddSuccessListener(final FrameworkStore callback, final LatLng location) {
        this.callback = callback;
        this.location = location;
    }

    @Override
    public final void onSuccess(final Void unused) {
        callback.setGeofenceLastUpdate(location); // stores location
        // Cleared only after the location is stored.
        GeofenceManager.updating.set(false);
    }
}
