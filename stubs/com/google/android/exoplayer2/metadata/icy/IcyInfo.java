// Stand-in for ExoPlayer 2's IcyInfo (not served by any reachable registry): the raw bytes of one ICY (Shoutcast) metadata block.
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

public final class IcyInfo implements Metadata.Entry {

    public final byte[] rawMetadata;

    public IcyInfo(byte[] rawMetadata) {
        this.rawMetadata = rawMetadata;
    }
}
