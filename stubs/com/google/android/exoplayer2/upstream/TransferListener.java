// Stand-in for ExoPlayer 2's TransferListener (not served by any reachable registry): a type only; this project calls none of its callbacks.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
