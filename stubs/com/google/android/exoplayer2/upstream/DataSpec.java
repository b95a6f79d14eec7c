// Stand-in for ExoPlayer 2's DataSpec (not served by any reachable registry): which URI to open, from where and how much.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    /** Bytes to read, or C.LENGTH_UNSET to read to the end. */
    public final long length;

    /** The whole resource, from position 0. */
    public DataSpec(Uri uri) {
        this.uri = uri;
        this.position = 0;
        this.length = C.LENGTH_UNSET;
    }
}
