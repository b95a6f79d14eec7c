// Stand-in for Play services cast's CastMediaControlIntent (not served by any reachable registry):
// only the members this project calls. categoryForCast gives the media route category of routes
// that can run the given receiver application.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CAST_CATEGORY + "/" + applicationId;
    }
}
