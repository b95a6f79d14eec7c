// Stand-in for ExoPlayer 2's UrlLinkFrame (not served by any reachable registry): an ID3 URL frame's id, description and url.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class UrlLinkFrame implements Metadata.Entry {

    public final String id;
    public final String description;
    public final String url;

    public UrlLinkFrame(String id, String description, String url) {
        this.id = id;
        this.description = description;
        this.url = url;
    }

    @Override
    public String toString() {
        return id + ": url=" + url;
    }
}
