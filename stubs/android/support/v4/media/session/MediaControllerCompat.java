// Stand-in for the support library's MediaControllerCompat (not served by any reachable registry):
// only the members this project calls, plus the media button and volume entry points a run can
// drive. It talks to the in-process MediaSessionCompat behind the token: transport controls and
// media buttons go straight to the session's callback, volume requests to its remote provider.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;

import androidx.media.VolumeProviderCompat;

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

    public PlaybackStateCompat getPlaybackState() {
        return session.playbackState();
    }

    public MediaMetadataCompat getMetadata() {
        return session.metadata();
    }

    /** Hands the key event to the session's callback as a media button intent. */
    public boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        MediaSessionCompat.Callback callback = session.callback();
        if (keyEvent == null || callback == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        return callback.onMediaButtonEvent(intent);
    }

    /** Reaches the remote volume provider only; local playback volume is not handled. */
    public void setVolumeTo(int value, int flags) {
        VolumeProviderCompat provider = session.volumeProvider();
        if (provider != null && provider.getVolumeControl() == VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE) {
            provider.onSetVolumeTo(value);
        }
    }

    public void adjustVolume(int direction, int flags) {
        VolumeProviderCompat provider = session.volumeProvider();
        if (provider != null && provider.getVolumeControl() != VolumeProviderCompat.VOLUME_CONTROL_FIXED) {
            provider.onAdjustVolume(direction);
        }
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
