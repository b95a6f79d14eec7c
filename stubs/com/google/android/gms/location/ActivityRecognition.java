// Stand-in for Play services location's ActivityRecognition (the activity recognition service is not
// on this host): one client for the process.
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {
    private static final ActivityRecognitionClient CLIENT = new ActivityRecognitionClient();

    public static ActivityRecognitionClient getClient(Context context) {
        return CLIENT;
    }
}
