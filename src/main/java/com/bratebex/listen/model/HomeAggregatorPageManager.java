/*
 * Builds the ordered list of home-screen rows for the aggregator app. updateItems rebuilds the
 * inherited items list from the stations, promo blocks and recommendation blocks together with
 * VideoManager, ListeningManager and the shows feed, and getItems hands that same list to the
 * adapter. Compared with the base HomePageManager, it uses a LISTEN_LIVE header with a button
 * label and shows featured podcasts instead of highlighted shows. It adds continue-listening
 * without the login or has-shows checks, keeps PROMO_AUDIO blocks, and ends with a large divider.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;

/**
 * Aggregator home page manager
 */
public class HomeAggregatorPageManager extends HomePageManager {

    /**
     * Default constructor
     */
    public HomeAggregatorPageManager() {
        // Re-reads the application singleton into the inherited app field used for language
        // strings, premium flags, ad ids and feeds.
        this.app = ListenMainApplication.getInstance();
    }

    /**
     * Get the adapter item list
     * @return the adapter item list
     */
    @Override
    public ArrayList<PageItem> getItems() {
        // Returns the live list, not a copy, so the next updateItems call changes what callers
        // already hold.
        return items;
    }

    /**
     * Update the adapter item list
     * @param stations the stations
     * @param promo_blocks the promo blocks
     * @param recommend_blocks top recommendations
     */
    @Override
    public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promo_blocks, ArrayList<BlockItem> recommend_blocks) {

        // clear the current items before updating
        items.clear();

        // promo blocks
        if (promo_blocks != null && promo_blocks.size() > 0) {
            // One promo block becomes a single PROMO_TOP row. Two or more are wrapped as PROMO_TOP
            // items inside one PROMO_TOP_LIST row.
            if (promo_blocks.size() == 1) { // a single promo block
                PageItem promoBlock = new PageItem(PageItemType.PROMO_TOP, promo_blocks.get(0));
                items.add(promoBlock);
            } else { // multiple promo blocks
                ArrayList<PageItem> promoBlockItems = new ArrayList<>();
                for (BlockItem promoBlockItem : promo_blocks) {
                    promoBlockItems.add(new PageItem(PageItemType.PROMO_TOP, promoBlockItem));
                }
                PageItem promoBlockList = new PageItem(PageItemType.PROMO_TOP_LIST, promoBlockItems, false);
                items.add(promoBlockList);
            }
        }

        // video
        boolean hasCatchUpTitle = false;
        // This first video check places a featured event above the stations. hasCatchUpTitle then
        // stops the later video section from adding the same featured event a second time.
        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasFirstFeaturedEvent(true)) {
            PageItem h2 = new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live"));
            items.add(h2);
            PageItem videoEvent = new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent());
            items.add(videoEvent);
            hasCatchUpTitle = true;
        }

        // station list header
        PageItem stationListHeader = new PageItem(PageItemType.LISTEN_LIVE, app.getLanguageString("home_featured_stations_header"), app.getLanguageString("home_all_stations_button"));
        items.add(stationListHeader);

        // featured stations
        for (StationListItem station : stations) {
            // Premium stations are listed only for premium users. stations must be non-null,
            // because the for-each loop dereferences it.
            if (station.isPremium() && !app.isAppPremium()) {
                continue; // don't show the premium station if the user is not premium
            }
            PageItem stationItem = new PageItem(PageItemType.STATION, station);
            items.add(stationItem);
        }

        // premium promo
        String premiumInfo = app.getLanguageString("premium_promo_info");
        // Shown only to premium users when the app also enables the banner, so it always uses the
        // generic premium_promo_info text.
        if (app.isAppPremium() && app.showPremiumHomeBanner()) {
            PageItem premiumHeader = new PageItem(PageItemType.PROMO_PREMIUM, premiumInfo);
            items.add(premiumHeader);
        }

        // video
        if (VideoManager.getInstance().isEnabled()) {
            boolean addLiveTitle = false;
            // Runs only if the earlier check with true added nothing. addLiveTitle then records
            // whether a "watch live" title is already above the livestream rows.
            if (hasCatchUpTitle == false && VideoManager.getInstance().hasFirstFeaturedEvent(false)) {
                PageItem h2 = new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live"));
                items.add(h2);
                PageItem videoEvent = new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent());
                items.add(videoEvent);
                addLiveTitle = true;
            }
            if (VideoManager.getInstance().hasLivestreamEvents()) {
                // With exactly one livestream, it is shown as its own VIDEO_EVENT row, after
                // either a new title or a LARGE_DIVIDER spacer. With two or more, they share one
                // VIDEO_EVENT_LIST row under a TITLE_NO_PADDING header when no title exists yet.
                if (VideoManager.getInstance().totalLivestreamEvents() == 1) { // 1 livestream event
                    if (addLiveTitle == false) { // no title was added previously, so add one
                        PageItem h2 = new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live"));
                        items.add(h2);
                    } else { // a title was added previously, so add a large padding div
                        PageItem largePadding = new PageItem(PageItemType.LARGE_DIVIDER);
                        items.add(largePadding);
                    }
                    PageItem videoEvent = new PageItem(PageItemType.VIDEO_EVENT, (VideoEventItem) VideoManager.getInstance().getLivestreamEvents().get(0));
                    items.add(videoEvent);
                } else { // multiple livestream events
                    if (addLiveTitle == false) { // no title was added previously, so add one
                        PageItem h2 = new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_live"));
                        items.add(h2);
                    }
                    PageItem videoList = new PageItem(PageItemType.VIDEO_EVENT_LIST, VideoManager.getInstance().getLivestreamEvents());
                    items.add(videoList);
                }
            }
        }

        // continue listening to shows
        if (ListeningManager.getInstance().containsAudibles()) {
            // Added whenever ListeningManager holds audibles, with no check on login or on whether
            // the brand has shows.
            PageItem listenAgainItem = new PageItem(PageItemType.CONTINUE_LISTENING);
            items.add(listenAgainItem);
        }

        // featured podcasts
        ArrayList<ShowItem> podcasts = app.showsFeed.getHighlightedPodcasts();
        // The podcasts are gathered into one PODCAST_HIGHLIGHTED_LIST row. A
        // SHOW_HIGHLIGHTED_DIVIDER is appended as the last element inside that list, not as a
        // separate page row.
        if (podcasts != null && podcasts.size() > 0) { // we have highlighted podcasts to display
                // featured podcasts header
                PageItem podcastsHeader = new PageItem(PageItemType.TITLE, app.getLanguageString("home_featured_aod_header"));
                items.add(podcastsHeader);

                // featured podcasts
                ArrayList<PageItem> podcastList = new ArrayList<>();
                for (ShowItem podcast : podcasts) {
                    podcastList.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, podcast, 2));
                }
                podcastList.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
                PageItem podcastListPageItem = new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, podcastList, false);
                items.add(podcastListPageItem);
        }

        // top ad
        if ((recommend_blocks == null || recommend_blocks.size() == 0) && app.hasAdUnitId()) {
            // This standalone ad appears only when there are no recommendation blocks, so at most
            // one of the two ad paths below runs.
            PageItem topAd = new PageItem(PageItemType.AD_NO_BLOCKS, app.getAdUnitId());
            items.add(topAd);
        }

        // recommendations header and blocks
        if (recommend_blocks != null && recommend_blocks.size() > 0) {

            // recommendations header
            PageItem recommendationsHeader = new PageItem(PageItemType.TITLE, app.getLanguageString("home_recommends_header").replace("#STATION#", app.getBrandName()));
            items.add(recommendationsHeader);

            // promo blocks and ads
            for (int j = 0; j < recommend_blocks.size(); j++) {

                // Ad placement example: with 5 blocks the rows are header, b0, b1, b2, ad, b3, b4.
                // With 2 or 3 blocks the ad goes before b1. With 1 block the short-list rule
                // matches but j never reaches 1, so no ad is added. An ad row is never appended
                // after the last block.
                if (app.hasAdUnitId()) { // we have an ad unit id

                    // long list

                    if (recommend_blocks.size() >= HomePageManager.AD_LONG_LIST_MIN &&
                            j == HomePageManager.AD_LONG_LIST_IDX) { // at index 3
                        PageItem ad = new PageItem(PageItemType.AD, app.getAdUnitId());
                        items.add(ad);
                    }

                    // short list

                    else if (recommend_blocks.size() >= HomePageManager.AD_SHORT_LIST_MIN &&
                            recommend_blocks.size() < HomePageManager.AD_LONG_LIST_MIN &&
                            j == HomePageManager.AD_SHORT_LIST_IDX) { // at index 1
                        PageItem ad = new PageItem(PageItemType.AD, app.getAdUnitId());
                        items.add(ad);
                    }
                }

                // recommendations block
                BlockItem block = recommend_blocks.get(j);
                // Each block's own type becomes the row type, so a block's getType decides how the
                // adapter renders it.
                PageItem pageItem = new PageItem(block.getType(), block);
                items.add(pageItem);
            }
        }

        // Always appended last, even when no other section added rows.
        PageItem largeDiv = new PageItem(PageItemType.LARGE_DIVIDER);
        this.items.add(largeDiv);
    }

}
