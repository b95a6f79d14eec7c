// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (not served by any reachable registry): only its Factory, which holds nothing.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
    }
}
