package com.bratebex.listen.model;

/**
 * Rewind buffer of a live stream: how far back, in ms, the stream can be played from.
 * A start time is valid inside the buffer, from now minus the rewind interval up to now.
 */
public class AisMetadataItem {

    public long rewindInterval;

    public long getRewindInterval() {
        return rewindInterval;
    }

    public long getValidStartTime(long startTimestamp) {
        long now = System.currentTimeMillis();
        return Math.min(Math.max(startTimestamp, now - rewindInterval), now);
    }

    public long getValidPauseStartTime(long pauseStartTimestamp) {
        return getValidStartTime(pauseStartTimestamp);
    }
}
