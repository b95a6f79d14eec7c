package geofence;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Resets the geofence count once the geofences are removed.
 */
public final class GeofenceRemoveSuccessListener implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(final Void unused) {
        // Zero only after a removal that succeeded; the count starts at -1 before any
        // registration.
        GeofenceManager.geofenceCount.set(0);
    }
}
