// Stand-in for ExoPlayer 2's BandwidthMeter (not served by any reachable registry): a type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
