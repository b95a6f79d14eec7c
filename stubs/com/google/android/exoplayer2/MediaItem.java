// Stand-in for ExoPlayer 2's MediaItem (not served by any reachable registry): a media item is just its URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {

    /** Where the media is loaded from. */
    public final PlaybackProperties playbackProperties;

    private MediaItem(Uri uri) {
        this.playbackProperties = new PlaybackProperties(uri);
    }

    /** Throws NullPointerException for a null URI, as Uri.parse does. */
    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }

    public static final class PlaybackProperties {

        public final Uri uri;

        private PlaybackProperties(Uri uri) {
            this.uri = uri;
        }
    }
}
