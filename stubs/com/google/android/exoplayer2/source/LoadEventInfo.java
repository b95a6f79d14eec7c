// Stand-in for ExoPlayer 2's LoadEventInfo (not served by any reachable registry): the URI loaded and the response headers received.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class LoadEventInfo {

    public final Uri uri;
    public final Map<String, List<String>> responseHeaders;

    public LoadEventInfo(Uri uri, Map<String, List<String>> responseHeaders) {
        this.uri = uri;
        this.responseHeaders = responseHeaders;
    }
}
