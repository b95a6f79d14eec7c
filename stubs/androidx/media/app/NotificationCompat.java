// Stand-in for androidx.media's NotificationCompat (not served by any reachable registry): only the
// MediaStyle this project builds. It applies a framework Notification.MediaStyle carrying the
// compact-view actions and, when the session has one, the framework session token.
package androidx.media.app;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public final class NotificationCompat {

    private NotificationCompat() {
    }

    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {

        private int[] actionsInCompactView;
        private MediaSessionCompat.Token token;

        public MediaStyle() {
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            this.actionsInCompactView = actions;
            return this;
        }

        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            this.token = token;
            return this;
        }

        @Override
        public void apply(Notification.Builder builder) {
            Notification.MediaStyle style = new Notification.MediaStyle();
            if (actionsInCompactView != null) {
                style.setShowActionsInCompactView(actionsInCompactView);
            }
            if (token != null && token.getToken() instanceof MediaSession.Token) {
                style.setMediaSession((MediaSession.Token) token.getToken());
            }
            builder.setStyle(style);
        }
    }
}
