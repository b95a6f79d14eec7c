// Stand-in for ExoPlayer 2's C (not served by any reachable registry): only the constants this project uses.
package com.google.android.exoplayer2;

public final class C {

    /** An unknown time or duration, e.g. the duration of a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** An unknown length. InputStreamDataSource relies on this being -1. */
    public static final int LENGTH_UNSET = -1;

    /** Returned by a read when the end of the input is reached. */
    public static final int RESULT_END_OF_INPUT = -1;

    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    public static final int CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC;

    private C() {
    }
}
