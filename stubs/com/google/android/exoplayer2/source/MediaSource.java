// Stand-in for ExoPlayer 2's MediaSource (not served by any reachable registry): a media item plus load listeners.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;

import java.io.IOException;

public interface MediaSource {

    /** A type only. */
    final class MediaPeriodId {
    }

    MediaItem getMediaItem();

    /** {@code listener} is called on {@code handler}'s thread. */
    void addEventListener(Handler handler, MediaSourceEventListener listener);

    /**
     * Stand-in only (not in the real interface): opens the media once to check that it can be
     * loaded, and throws if it cannot. Blocks; the player calls it off its own thread. Accepts by
     * default.
     */
    default void checkReachable() throws IOException {
    }
}
