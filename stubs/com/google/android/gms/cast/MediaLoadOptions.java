// Stand-in for Play services cast's MediaLoadOptions (not served by any reachable registry): only
// the builder this project calls and the getters RemoteMediaClient reads.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaLoadOptions {

    private final boolean autoplay;
    private final long playPosition;
    private final JSONObject customData;

    private MediaLoadOptions(boolean autoplay, long playPosition, JSONObject customData) {
        this.autoplay = autoplay;
        this.playPosition = playPosition;
        this.customData = customData;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static final class Builder {
        private boolean autoplay = true;
        private long playPosition;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, playPosition, customData);
        }
    }
}
