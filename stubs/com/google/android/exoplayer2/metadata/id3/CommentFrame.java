// Stand-in for ExoPlayer 2's CommentFrame (not served by any reachable registry): an ID3 comment frame's id and text.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class CommentFrame implements Metadata.Entry {

    public final String id;
    public final String text;

    public CommentFrame(String id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public String toString() {
        return id + ": text=" + text;
    }
}
