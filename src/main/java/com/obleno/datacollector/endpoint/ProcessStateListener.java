/*
 * Ties location updates to app visibility: on each process-state change it restarts the tracker's
 * updates when tracking is enabled and the app is in the foreground, and stops them otherwise.
 */
package com.obleno.datacollector.endpoint;

import com.ad.core.AdSDK;

public final class ProcessStateListener implements AdSDK.Listener {
    public final LocationTracker owner;

    public ProcessStateListener(LocationTracker locationTracker) {
        this.owner = locationTracker;
    }

    @Override
    public final void onUpdateProcessState(boolean isInForeground) {
        if (this.owner.enabled && isInForeground) {
            this.owner.stopUpdates();
            this.owner.startUpdates();
            return;
        }
        // Going to the background or disabled tracking both lead here.
        this.owner.stopUpdates();
    }
}
