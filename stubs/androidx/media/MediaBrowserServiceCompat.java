// Stand-in for androidx.media's MediaBrowserServiceCompat (AAR only, not on a plain class path): only the members this project calls.
// A connected browser (a car head unit, or a test) reaches the service in process through the binder
// onBind returns: it asks for the root, the session token and the children of a node; children
// come back through the Result the service sends, at once or later once it has detached it.
package androidx.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;
import java.util.function.Consumer;

public abstract class MediaBrowserServiceCompat extends Service {

    private final ServiceBinder binder = new ServiceBinder();
    private MediaSessionCompat.Token sessionToken;

    public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result);

    /** The session browsers control playback through once connected. */
    public void setSessionToken(MediaSessionCompat.Token token) {
        sessionToken = token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** What a connected browser calls. */
    public class ServiceBinder extends Binder {

        /** Null when the service refuses the client. */
        public BrowserRoot getRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            return onGetRoot(clientPackageName, clientUid, rootHints);
        }

        public MediaSessionCompat.Token getSessionToken() {
            return sessionToken;
        }

        /** The children reach the listener when the service sends them, which may be after this returns. */
        public void loadChildren(String parentId, Consumer<List<MediaBrowserCompat.MediaItem>> listener) {
            Result<List<MediaBrowserCompat.MediaItem>> result = new Result<>(listener);
            onLoadChildren(parentId, result);
            // As the real service requires: an answer not sent yet must have been detached.
            if (!result.sent && !result.detached) {
                throw new IllegalStateException("onLoadChildren must call detach() or sendResult() before returning for id=" + parentId);
            }
        }
    }

    public static final class BrowserRoot {
        private final String rootId;

        /** The extras are not kept: nothing here reads them. */
        public BrowserRoot(String rootId, Bundle extras) {
            this.rootId = rootId;
        }

        public String getRootId() {
            return rootId;
        }
    }

    public static class Result<T> {
        private final Consumer<T> listener;
        private boolean detached;
        private boolean sent;

        Result(Consumer<T> listener) {
            this.listener = listener;
        }

        public void sendResult(T result) {
            sent = true;
            listener.accept(result);
        }

        /** Lets onLoadChildren return before the result is sent; sendResult is then called later. */
        public void detach() {
            detached = true;
        }
    }
}
