// Stand-in for ExoPlayer 2's PlaybackException (not served by any reachable registry): a plain exception with a message and cause.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
