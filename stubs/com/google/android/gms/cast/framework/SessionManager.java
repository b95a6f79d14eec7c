// Stand-in for Play services cast's SessionManager (not served by any reachable registry): only the
// members this project calls. There is no current session until a route that supports the
// receiver's cast category is selected on the MediaRouter (see MediaRouter.addRoute); then a
// CastSession starts and the listeners hear onSessionStarting/onSessionStarted. Ending the session,
// or selecting another route, tells them onSessionEnding/onSessionEnded.
package com.google.android.gms.cast.framework;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final CastContext castContext;
    private final MediaRouter router;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext, MediaRouter router) {
        this.castContext = castContext;
        this.router = router;
        MediaRouteSelector all = new MediaRouteSelector.Builder().build();
        router.addCallback(all, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo route) {
                routeSelected(route);
            }
        }, 0);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Only CastSession listeners are kept; adding one twice has no effect. */
    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null || sessionClass != CastSession.class) {
            return;
        }
        SessionManagerListener<CastSession> castListener = (SessionManagerListener<CastSession>) listener;
        if (!listeners.contains(castListener)) {
            listeners.add(castListener);
        }
    }

    /** Ends the session (the stand-in has no receiver to stop) and goes back to the default route. */
    public void endCurrentSession(boolean stopCasting) {
        endSession();
        router.getDefaultRoute().select();
    }

    private void routeSelected(MediaRouter.RouteInfo route) {
        endSession();
        String category = CastMediaControlIntent.categoryForCast(castContext.receiverApplicationId());
        if (!route.supportsControlCategory(category)) {
            return;
        }
        CastSession session = new CastSession();
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    private void endSession() {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
