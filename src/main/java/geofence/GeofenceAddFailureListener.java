package geofence;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Releases the update flag when registering geofences failed.
 */
public final class GeofenceAddFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception fault) {
        // Clears the flag so a later refresh may try again; otherwise refreshGeofences would
        // return early forever.
        GeofenceManager.updating.set(false);
    }
}
