// Stand-in for ExoPlayer 2's EventLogger (not served by any reachable registry): stores its track selector, logs nothing.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class EventLogger implements AnalyticsListener {

    private final DefaultTrackSelector trackSelector;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
}
