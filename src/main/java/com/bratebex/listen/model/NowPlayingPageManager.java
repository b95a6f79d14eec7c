/*
 * Rebuilds a flat list of page rows for the now-playing screen: related audibles separated by
 * dividers, or a loading placeholder while the feed has not loaded. updateItems clears the list
 * and refills it from the feed, the app's current playlist entry and its language strings.
 * getItems hands out this same list instance, so a holder sees each rebuild and clear in place.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

public class NowPlayingPageManager {
    /**
     * Upper bound passed to the feed for how many related audibles to fetch.
     */
    private static final int MAX_ITEMS = 4;

    private ArrayList<PageItem> items = new ArrayList<PageItem>();

    private ListenMainApplication app;

    public NowPlayingPageManager() {
        super();
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems(final AudiblesFeed audiblesFeed, final String audiblesLanguage) {
        Log.d("AUD updateItems()");

        // The current playlist entry is passed to the feed, or null when the playlist is empty.
        // When the list is non-empty, playlistIdx must be a valid index or get throws.
        AudibleOnDemandItem audible = null;
        if (app.playlist.size() != 0)
            audible = app.playlist.get(app.playlistIdx);

        items.clear();

        if (audiblesFeed.isLoaded()) {
            ArrayList<AudibleItem> audibles = audiblesFeed.getAudibles(audible, MAX_ITEMS, audiblesLanguage);
            Log.d("AUD audibles.size(): "+audibles.size());

            if (audibles.size() > 0) {
                for(AudibleItem a: audibles) {
                    Log.d("AUD PageItemType.AUDIBLE");
                    // Only the first audible is preceded by the very large divider and, when
                    // preview and login are both enabled, the sign-in button. Later audibles get a
                    // large divider instead, so three audibles give VERY_LARGE_DIVIDER, AUDIBLE,
                    // LARGE_DIVIDER, AUDIBLE, LARGE_DIVIDER, AUDIBLE.
                    if (items.size() == 0) {
                        items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
                        if (app.isAudioPreviewEnabled() && app.isUserLogInEnabled()) {
                            items.add(new PageItem(PageItemType.SIGN_IN_BUTTON, app.getLanguageString("audibles_sign_in_button")));
                        }
                    }
                    else {
                        items.add(new PageItem(PageItemType.LARGE_DIVIDER));
                    }
                    items.add(new PageItem(PageItemType.AUDIBLE, a));
                }

                // Exactly four results, a full page at MAX_ITEMS, add the view-all button between
                // two very large dividers; fewer results leave it out.
                if (audibles.size() == 4) {
                    Log.d("AUD PageItemType.VIEW_ALL_BUTTON");

                    items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
                    items.add(new PageItem(PageItemType.VIEW_ALL_BUTTON, app.getLanguageString("now_playing_view_all")));
                    items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
                }
            }
        }
        else {
            Log.d("AUD PageItemType.LOADING");

            // Add a placeholder item while the audibles are not loaded yet
            items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
            items.add(new PageItem(PageItemType.LOADING_RELATED, app.getLanguageString("now_playing_loading_related")));
        }
    }

    public void clearItems() {
        items.clear();
    }
}
