package com.renvolia.framework.player;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * May wrap or replace a live media source just before the player gets it.
 */
public interface MediaSourceUpdateCallback {

	MediaSource updateStreamingMediaSource(MediaSource mediaSource, SimpleExoPlayer player);
}
