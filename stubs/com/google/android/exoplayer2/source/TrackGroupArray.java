// Stand-in for ExoPlayer 2's TrackGroupArray (not served by any reachable registry): a type only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
