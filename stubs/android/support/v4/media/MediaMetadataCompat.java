// Stand-in for the support library's MediaMetadataCompat (not served by any reachable registry):
// only the members this project calls. Values live in a Bundle under the framework
// MediaMetadata key names.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;

public final class MediaMetadataCompat {

    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_ALBUM = MediaMetadata.METADATA_KEY_ALBUM;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;
    public static final String METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION;
    public static final String METADATA_KEY_ALBUM_ART_URI = MediaMetadata.METADATA_KEY_ALBUM_ART_URI;
    public static final String METADATA_KEY_DISPLAY_ICON = MediaMetadata.METADATA_KEY_DISPLAY_ICON;
    public static final String METADATA_KEY_MEDIA_ID = MediaMetadata.METADATA_KEY_MEDIA_ID;

    private final Bundle bundle;

    private MediaMetadataCompat(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public long getLong(String key) {
        return bundle.getLong(key, 0);
    }

    public Bitmap getBitmap(String key) {
        return bundle.getParcelable(key, Bitmap.class);
    }

    public MediaDescriptionCompat getDescription() {
        return new MediaDescriptionCompat(getString(METADATA_KEY_MEDIA_ID), getString(METADATA_KEY_TITLE));
    }

    @Override
    public String toString() {
        return "MediaMetadataCompat" + bundle;
    }

    public static final class Builder {
        private final Bundle bundle;

        public Builder() {
            bundle = new Bundle();
        }

        public Builder(MediaMetadataCompat source) {
            bundle = new Bundle(source.bundle);
        }

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public Builder putBitmap(String key, Bitmap value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(bundle);
        }
    }
}
