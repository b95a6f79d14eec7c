// Stand-in for the support library's MediaDescriptionCompat (not served by any reachable registry):
// only the members this project calls. Built from MediaMetadataCompat.getDescription().
package android.support.v4.media;

import android.net.Uri;
import android.os.Bundle;

public final class MediaDescriptionCompat {

    private final String mediaId;
    private final CharSequence title;
    private final CharSequence description;
    private final Uri iconUri;
    private final Bundle extras;

    MediaDescriptionCompat(String mediaId, CharSequence title) {
        this(mediaId, title, null, null, null);
    }

    private MediaDescriptionCompat(String mediaId, CharSequence title, CharSequence description, Uri iconUri, Bundle extras) {
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
        this.iconUri = iconUri;
        this.extras = extras;
    }

    public String getMediaId() {
        return mediaId;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title + " (" + mediaId + ")";
    }

    /** A description made in code, for browsable items that have no metadata behind them. */
    public static final class Builder {
        private String mediaId;
        private CharSequence title;
        private CharSequence description;
        private Uri iconUri;
        private Bundle extras;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIconUri(Uri iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public MediaDescriptionCompat build() {
            return new MediaDescriptionCompat(mediaId, title, description, iconUri, extras);
        }
    }
}
