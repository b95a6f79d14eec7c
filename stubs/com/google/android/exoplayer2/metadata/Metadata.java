// Stand-in for ExoPlayer 2's Metadata (not served by any reachable registry): a plain list of entries.
package com.google.android.exoplayer2.metadata;

public final class Metadata {

    /** One piece of metadata, e.g. an ID3 frame or ICY info. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries.clone();
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
