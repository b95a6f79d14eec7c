// Stand-in for Play services cast's CastButtonFactory (not served by any reachable registry): only
// the members this project calls. It gives a MediaRouteButton the route selector for the
// CastContext's receiver application.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        if (button != null) {
            button.setRouteSelector(selector(context));
        }
    }

    /** Sets up the item's MediaRouteButton action view, if it has one; throws if there is no such item. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        }
        View view = item.getActionView();
        if (view instanceof MediaRouteButton) {
            setUpMediaRouteButton(context, (MediaRouteButton) view);
        }
        return item;
    }

    private static MediaRouteSelector selector(Context context) {
        String appId = CastContext.getSharedInstance(context).receiverApplicationId();
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId)).build();
    }
}
