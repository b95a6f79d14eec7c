// Stand-in for ExoPlayer 2's DashMediaSource (not served by any reachable registry): a DASH manifest URI; only the manifest itself is opened.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {

    private DashMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        super(mediaItem, dataSourceFactory);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        /** A null factory is accepted; an http(s) source made from it then fails to prepare with a player error. */
        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            return new DashMediaSource(mediaItem, dataSourceFactory);
        }
    }
}
