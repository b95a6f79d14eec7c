// Stand-in for ExoPlayer 2's DefaultLoadControl (not served by any reachable registry): stores the buffer durations it is given.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    private final int minBufferMs;
    private final int maxBufferMs;
    private final int bufferForPlaybackMs;
    private final int bufferForPlaybackAfterRebufferMs;

    private DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
            int bufferForPlaybackAfterRebufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    public static final class Builder {

        private int minBufferMs = 50_000;
        private int maxBufferMs = 50_000;
        private int bufferForPlaybackMs = 2_500;
        private int bufferForPlaybackAfterRebufferMs = 5_000;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public DefaultLoadControl build() {
            return new DefaultLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs,
                    bufferForPlaybackAfterRebufferMs);
        }
    }
}
