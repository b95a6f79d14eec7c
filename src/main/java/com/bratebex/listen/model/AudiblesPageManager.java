/*
 * Builds the ordered list of row items for a show's audio page from the show, its feed and the
 * selected season. Each updateItems call clears and refills the same list that getItems hands out,
 * so callers holding it see the new rows. Rows go in a fixed order. First come the image, an
 * optional description, an optional sign-in button, and season tabs with a divider. Then come a
 * teaser section for non-premium users, the season's items each followed by a large divider, and a
 * load-more button when the feed has another page.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

public class AudiblesPageManager {

    private ArrayList<PageItem> items;
    private ListenMainApplication app;

    public AudiblesPageManager() {
        items = new ArrayList<>();
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public
    void updateItems(ShowItem show, AudiblesFeed audiblesFeed, int currentSeason) {
        Log.d("AUD updateItems()");

        items.clear();

        Log.d("AUD PageItemType.IMAGE");
        // show must be non-null here, since its description is read next.
        items.add(new PageItem(PageItemType.IMAGE, show));

        if (show.getDescription() != null) {
            Log.d("AUD PageItemType.DESCRIPTION");
            items.add(new PageItem(PageItemType.DESCRIPTION, show));
        }

        // The sign-in button appears only when preview is on, sign-in is possible, nobody is
        // signed in and the show is not premium-only.
        if (app.isAudioPreviewEnabled() &&        // Audio preview must be on
            app.isUserLogInEnabled() &&           // User log in must be enabled
            !app.isUserLoggedIn() &&              // User must not be signed in
            !show.isPremiumOnly) {                // Audibles only premium do not display the sign in button
            items.add(new PageItem(PageItemType.SIGN_IN_BUTTON, app.getLanguageString("audibles_sign_in_button")));
        }

        if (audiblesFeed.hasMultipleSeasons()) {
            Log.d("AUD PageItemType.SEASONS_TAB");
            Log.d("AUD seasons: " + audiblesFeed.getSeasonNumbers().toString());
            items.add(new PageItem(PageItemType.SEASONS_TAB, audiblesFeed.getSeasonNumbers()));

            items.add(new PageItem(PageItemType.DIVIDER));
        }

        ArrayList<AudibleItem> teaserAudibles = null;
        if (!app.isUserPremium()) {
            teaserAudibles = audiblesFeed.getAudiblesTeasers();
            if (teaserAudibles != null && teaserAudibles.size() > 0) {

                // Signed-in users never have the sign-in button above this title, and their title
                // uses the no-padding variant.
                if (app.isUserLoggedIn()) {
                    items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("audibles_teaser_episodes")));
                } else {
                    items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("audibles_teaser_episodes")));
                }

                items.add(new PageItem(PageItemType.DIVIDER));

                for (AudibleItem audible : teaserAudibles) {
                    Log.d("AUD PageItemType.AUDIBLE");
                    items.add(new PageItem(PageItemType.AUDIBLE, audible));
                    items.add(new PageItem(PageItemType.LARGE_DIVIDER));
                }

                // The all-episodes heading appears only when teasers were listed, and it separates
                // them from the season list.
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("audibles_all_episodes")));
            }
        }

        Log.d("AUD currentSeason: " + currentSeason);
        // This call refills the feed's shared displayAudibles, which the loop then reads directly.
        ArrayList<AudibleItem> audibles = audiblesFeed.getAudiblesBySeason(currentSeason);

        for (AudibleItem audible : audibles) {
            Log.d("AUD PageItemType.AUDIBLE");
            items.add(new PageItem(PageItemType.AUDIBLE, audible));
            items.add(new PageItem(PageItemType.LARGE_DIVIDER));
        }

        if (audiblesFeed.hasNextPage()) {
            items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("audibles_load_more_button")));
        }
    }
}
