// Stand-in for Play services location's ActivityRecognitionClient (the activity recognition service
// is not on this host): keeps the request and pending intent transition updates were asked for; no
// transitions come from here, a test or run broadcasts them itself.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

public class ActivityRecognitionClient {
    ActivityTransitionRequest request;
    PendingIntent updates;

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
        this.request = request;
        this.updates = intent;
        return new Task<>(null, null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent intent) {
        if (intent != null && intent.equals(updates)) {
            request = null;
            updates = null;
        }
        return new Task<>(null, null);
    }
}
