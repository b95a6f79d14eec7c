// Stand-in for androidx.mediarouter's MediaRouter (not served by any reachable registry): only the
// members this project calls. There is no discovery: the router knows a default local route, plus
// the routes a test or run adds through addRoute (the seam); RouteInfo.select() selects one and
// tells the callbacks.
package androidx.mediarouter.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;
    public static final int AVAILABILITY_FLAG_REQUIRE_MATCH = 2;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "Phone", 15, new String[0]);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /** One router per process; the context is not needed by the stand-in. */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * Seam for a test or run: adds a route (a cast device when given a category from
     * CastMediaControlIntent.categoryForCast) and tells the callbacks. Call select() on the result
     * to connect to it.
     */
    public RouteInfo addRoute(String name, int volumeMax, String... controlCategories) {
        RouteInfo route = new RouteInfo(this, name, volumeMax, controlCategories);
        routes.add(route);
        for (Callback callback : callbackList()) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : routes) {
            if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0 && route == defaultRoute) {
                continue;
            }
            if ((flags & AVAILABILITY_FLAG_REQUIRE_MATCH) != 0 && !route.matches(selector)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** Adding a callback again replaces its selector. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private List<Callback> callbackList() {
        return new ArrayList<>(callbacks.keySet());
    }

    void select(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        selectedRoute = route;
        for (Callback callback : callbackList()) {
            callback.onRouteSelected(this, route);
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final int volumeMax;
        private final String[] categories;
        private int volume;

        RouteInfo(MediaRouter router, String name, int volumeMax, String[] categories) {
            this.router = router;
            this.name = name;
            this.volumeMax = volumeMax;
            this.categories = categories.clone();
        }

        public String getName() {
            return name;
        }

        public int getVolumeMax() {
            return volumeMax;
        }

        /** Stores the volume, kept within 0..getVolumeMax(). */
        public void requestSetVolume(int volume) {
            this.volume = Math.max(0, Math.min(volume, volumeMax));
        }

        public boolean supportsControlCategory(String category) {
            for (String c : categories) {
                if (c.equals(category)) {
                    return true;
                }
            }
            return false;
        }

        boolean matches(MediaRouteSelector selector) {
            if (selector == null) {
                return false;
            }
            for (String category : selector.categories()) {
                if (supportsControlCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        /** Makes this the selected route, as the route chooser would. */
        public void select() {
            router.select(this);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
