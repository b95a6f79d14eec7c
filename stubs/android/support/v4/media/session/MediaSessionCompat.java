// Stand-in for the support library's MediaSessionCompat (not served by any reachable registry):
// only the members this project calls. The session keeps its callback, active flag, metadata,
// playback state, queue and remote volume provider in process; its controller's transport
// controls and media button events call the callback directly, on the caller's thread.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;

import androidx.media.VolumeProviderCompat;

import java.util.List;

public class MediaSessionCompat {

    public static final int FLAG_HANDLES_MEDIA_BUTTONS = 1;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = 2;

    private final MediaSession frameworkSession;
    private final Token token;
    private final MediaControllerCompat controller;
    private Callback callback;
    private boolean active;
    private int flags;
    private Bundle extras;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    private List<QueueItem> queue;
    private VolumeProviderCompat volumeProvider;

    public MediaSessionCompat(Context context, String tag) {
        frameworkSession = createFrameworkSession(context, tag);
        token = new Token(this, frameworkSession == null ? null : frameworkSession.getSessionToken());
        controller = new MediaControllerCompat(context, token);
    }

    /** A framework session is made only to have a framework token for notifications; null if not possible. */
    private static MediaSession createFrameworkSession(Context context, String tag) {
        if (context == null) {
            return null;
        }
        try {
            return new MediaSession(context, tag == null ? "session" : tag);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.session = this;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        this.playbackState = state;
    }

    public void setQueue(List<QueueItem> queue) {
        this.queue = queue;
    }

    public void setPlaybackToRemote(VolumeProviderCompat volumeProvider) {
        if (volumeProvider == null) {
            throw new IllegalArgumentException("volumeProvider may not be null!");
        }
        this.volumeProvider = volumeProvider;
    }

    /** Back to local playback: the remote volume provider is dropped. */
    public void setPlaybackToLocal(int stream) {
        this.volumeProvider = null;
    }

    public Token getSessionToken() {
        return token;
    }

    public MediaControllerCompat getController() {
        return controller;
    }

    Callback callback() {
        return callback;
    }

    PlaybackStateCompat playbackState() {
        return playbackState;
    }

    public abstract static class Callback {

        /** The session this callback was last set on; its playback state drives play/pause. */
        MediaSessionCompat session;

        public void onPlay() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        /** A browsed item was chosen to play; mediaId is the item's media id. */
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        /** A spoken or typed request to play; query may be empty ("play something"). */
        public void onPlayFromSearch(String query, Bundle extras) {
        }

        /**
         * Maps a key-down media button to onPlay, onPause, onStop or a skip; play/pause and the
         * headset hook toggle on the session's playback state. Returns false for anything else.
         */
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            KeyEvent event = mediaButtonEvent == null ? null
                    : mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    onPlay();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    onPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    onStop();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    onSkipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    onSkipToPrevious();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    PlaybackStateCompat state = session == null ? null : session.playbackState();
                    if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        onPause();
                    } else {
                        onPlay();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public static final class Token {
        final MediaSessionCompat session;
        private final Object frameworkToken;

        Token(MediaSessionCompat session, Object frameworkToken) {
            this.session = session;
            this.frameworkToken = frameworkToken;
        }

        /** The framework MediaSession.Token, or null when no framework session could be made. */
        public Object getToken() {
            return frameworkToken;
        }
    }

    public static final class QueueItem {
        private final MediaDescriptionCompat description;
        private final long id;

        public QueueItem(MediaDescriptionCompat description, long id) {
            if (description == null) {
                throw new IllegalArgumentException("Description cannot be null");
            }
            this.description = description;
            this.id = id;
        }

        public MediaDescriptionCompat getDescription() {
            return description;
        }

        public long getQueueId() {
            return id;
        }
    }
}
