// Stand-in for Play services location's ActivityTransitionResult (not on this host): the transitions
// a test or run puts in the intent as two int array extras, "activityTypes" and "transitionTypes",
// one entry an event.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionResult {
    private final List<ActivityTransitionEvent> transitionEvents;

    private ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = transitionEvents;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra("activityTypes") && intent.hasExtra("transitionTypes");
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] activityTypes = intent.getIntArrayExtra("activityTypes");
        int[] transitionTypes = intent.getIntArrayExtra("transitionTypes");
        List<ActivityTransitionEvent> events = new ArrayList<>();
        for (int i = 0; i < Math.min(activityTypes.length, transitionTypes.length); i++) {
            events.add(new ActivityTransitionEvent(activityTypes[i], transitionTypes[i]));
        }
        return new ActivityTransitionResult(events);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }
}
