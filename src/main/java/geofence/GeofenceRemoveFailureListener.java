/*
 * Does nothing when geofence removal fails, so geofenceCount is not reset to zero.
 */
package geofence;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Ignores failures while removing geofences.
 */
public final class GeofenceRemoveFailureListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception exception) {
    }

}
