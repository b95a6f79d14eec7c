// Stand-in for the Cast Companion Library's R class (not served by any reachable registry): only
// the menu item id this project reads, equal to the app's merged R.id.media_route_menu_item.
package com.google.android.libraries.cast.companionlibrary;

public final class R {

    private R() {
    }

    public static final class id {
        public static int media_route_menu_item = 2131362472;

        private id() {
        }
    }
}
