// Stand-in for ExoPlayer 2's TextInformationFrame (not served by any reachable registry): an ID3 text frame's id and value.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class TextInformationFrame implements Metadata.Entry {

    public final String id;
    public final String value;

    public TextInformationFrame(String id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + ": value=" + value;
    }
}
