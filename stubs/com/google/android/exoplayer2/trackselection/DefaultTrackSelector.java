// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served by any reachable registry): stores what it is given, selects nothing.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {

    private final Context context;
    private final AdaptiveTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.context = context;
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
