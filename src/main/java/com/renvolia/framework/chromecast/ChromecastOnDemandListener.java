package com.renvolia.framework.chromecast;

import com.renvolia.framework.player.StreamingApplication;

/**
 * Hears the cast player while on-demand content is selected: its state and the playlist item it
 * moved to.
 */
public interface ChromecastOnDemandListener {

    void setState(StreamingApplication.PlayerState state);

    void setPlaylistIdx(int idx);
}
