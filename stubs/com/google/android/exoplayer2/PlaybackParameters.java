// Stand-in for ExoPlayer 2's PlaybackParameters (not served by any reachable registry): a type only; the stand-in player never changes speed.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
