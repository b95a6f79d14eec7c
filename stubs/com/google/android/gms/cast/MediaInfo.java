// Stand-in for Play services cast's MediaInfo (not served by any reachable registry): only the
// members this project calls, plus the stream type values it passes through. An immutable
// description of the media to load.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private final String contentType;
    private final int streamType;
    private final MediaMetadata metadata;
    private final JSONObject customData;

    private MediaInfo(Builder builder) {
        this.contentId = builder.contentId;
        this.contentType = builder.contentType;
        this.streamType = builder.streamType;
        this.metadata = builder.metadata;
        this.customData = builder.customData;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private final String contentId;
        private String contentType;
        private int streamType = STREAM_TYPE_NONE;
        private MediaMetadata metadata;
        private JSONObject customData;

        public Builder(String contentId) {
            if (contentId == null) {
                throw new IllegalArgumentException("contentId cannot be null");
            }
            this.contentId = contentId;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
