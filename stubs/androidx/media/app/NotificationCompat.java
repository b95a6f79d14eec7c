// Stand-in for androidx.media's NotificationCompat (not served by any reachable registry): only the
// MediaStyle this project builds. It applies a framework Notification.MediaStyle carrying the
// compact-view actions.
package androidx.media.app;

import android.app.Notification;

public final class NotificationCompat {

    private NotificationCompat() {
    }

    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {

        private int[] actionsInCompactView;

        public MediaStyle() {
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            this.actionsInCompactView = actions;
            return this;
        }

        @Override
        public void apply(Notification.Builder builder) {
            Notification.MediaStyle style = new Notification.MediaStyle();
            if (actionsInCompactView != null) {
                style.setShowActionsInCompactView(actionsInCompactView);
            }
            builder.setStyle(style);
        }
    }
}
