// Stand-in for ExoPlayer 2's MetadataOutput (not served by any reachable registry): receives metadata; the stand-in player decodes none, so never calls it.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
