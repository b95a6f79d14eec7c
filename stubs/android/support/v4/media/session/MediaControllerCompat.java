// Stand-in for the support library's MediaControllerCompat (not served by any reachable registry):
// only the members this project calls. It talks to the in-process MediaSessionCompat behind the
// token: transport controls go straight to the session's callback.
package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;

public final class MediaControllerCompat {

    private final MediaSessionCompat session;
    private final TransportControls transportControls;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token sessionToken) {
        if (sessionToken == null) {
            throw new IllegalArgumentException("sessionToken must not be null");
        }
        this.session = sessionToken.session;
        this.transportControls = new TransportControls(session);
    }

    public TransportControls getTransportControls() {
        return transportControls;
    }

    public static final class TransportControls {
        private final MediaSessionCompat session;

        TransportControls(MediaSessionCompat session) {
            this.session = session;
        }

        public void play() {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onPlay();
            }
        }

        public void pause() {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onPause();
            }
        }

        public void stop() {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onStop();
            }
        }

        public void skipToNext() {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onSkipToNext();
            }
        }

        public void skipToPrevious() {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onSkipToPrevious();
            }
        }

        public void playFromMediaId(String mediaId, Bundle extras) {
            MediaSessionCompat.Callback callback = session.callback();
            if (callback != null) {
                callback.onPlayFromMediaId(mediaId, extras);
            }
        }
    }
}
