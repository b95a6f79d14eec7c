// Stand-in for the support library's MediaBrowserCompat (not served by any reachable registry):
// only the MediaItem holder this project builds.
package android.support.v4.media;

public final class MediaBrowserCompat {

    private MediaBrowserCompat() {
    }

    public static class MediaItem {
        public static final int FLAG_BROWSABLE = 1;
        public static final int FLAG_PLAYABLE = 2;

        private final MediaDescriptionCompat description;
        private final int flags;

        public MediaItem(MediaDescriptionCompat description, int flags) {
            if (description == null) {
                throw new IllegalArgumentException("description cannot be null");
            }
            this.description = description;
            this.flags = flags;
        }

        public MediaDescriptionCompat getDescription() {
            return description;
        }

        public int getFlags() {
            return flags;
        }
    }
}
