// Stand-in for ExoPlayer 2's ExtractorsFactory (not served by any reachable registry): a type only; the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
