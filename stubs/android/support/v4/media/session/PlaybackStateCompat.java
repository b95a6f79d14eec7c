// Stand-in for the support library's PlaybackStateCompat (not served by any reachable registry):
// only the members this project uses. An immutable state built by the Builder; the constants take
// the framework PlaybackState values.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {

    public static final int STATE_NONE = PlaybackState.STATE_NONE;
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final int STATE_BUFFERING = PlaybackState.STATE_BUFFERING;

    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_PLAY_FROM_MEDIA_ID = PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
    public static final long ACTION_PLAY_FROM_SEARCH = PlaybackState.ACTION_PLAY_FROM_SEARCH;

    private final int state;
    private final long position;
    private final float playbackSpeed;
    private final long actions;

    private PlaybackStateCompat(int state, long position, float playbackSpeed, long actions) {
        this.state = state;
        this.position = position;
        this.playbackSpeed = playbackSpeed;
        this.actions = actions;
    }

    public int getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public long getActions() {
        return actions;
    }

    @Override
    public String toString() {
        return "PlaybackState {state=" + state + ", position=" + position + ", speed=" + playbackSpeed
                + ", actions=" + actions + "}";
    }

    public static final class Builder {
        private int state = STATE_NONE;
        private long position;
        private float playbackSpeed;
        private long actions;

        public Builder setState(int state, long position, float playbackSpeed) {
            this.state = state;
            this.position = position;
            this.playbackSpeed = playbackSpeed;
            return this;
        }

        public Builder setActions(long actions) {
            this.actions = actions;
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(state, position, playbackSpeed, actions);
        }
    }
}
