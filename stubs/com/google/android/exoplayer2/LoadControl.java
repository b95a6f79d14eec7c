// Stand-in for ExoPlayer 2's LoadControl (not served by any reachable registry): a type only, the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
