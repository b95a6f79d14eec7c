// Stand-in for ExoPlayer 2's TrackSelectionArray (not served by any reachable registry): a type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
