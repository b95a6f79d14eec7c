package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base home page manager
 */
public class HomePageManager {

    /**
     * Ad placement thresholds for recommendation blocks. A list of at least AD_LONG_LIST_MIN gets
     * its ad at AD_LONG_LIST_IDX; a shorter list gets it at AD_SHORT_LIST_IDX.
     */
    protected final static int AD_LONG_LIST_MIN = 4; // long list
    protected final static int AD_LONG_LIST_IDX = 3; // at index 3
    protected final static int AD_SHORT_LIST_MIN = 1; // short list
    protected final static int AD_SHORT_LIST_IDX = 1; // at index 1
    protected ArrayList<PageItem> items = new ArrayList<PageItem>();
    protected ListenMainApplication app = ListenMainApplication.getInstance();

    /**
     * Get the adapter item list
     * @return the adapter item list
     */
    public ArrayList<PageItem> getItems() {
        return items;
    }

    /**
     * Update the adapter item list
     * @param stations the stations
     * @param promo_blocks the promo blocks
     * @param recommend_blocks top recommendations
     */
    public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promo_blocks, ArrayList<BlockItem> recommend_blocks) {

        // clear the current items before updating
        items.clear();

        // promo blocks
        if (promo_blocks != null && promo_blocks.size() > 0) {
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
        // Top placement of the featured event. hasCatchUpTitle stops it being added again in the
        // lower video section.
        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasFirstFeaturedEvent(true)) {
            PageItem h2 = new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live"));
            items.add(h2);
            PageItem videoEvent = new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent());
            items.add(videoEvent);
            hasCatchUpTitle = true;
        }

        // station list header
        PageItem stationListHeader = new PageItem(PageItemType.TITLE, app.getLanguageString("home_header"));
        items.add(stationListHeader);

        // stations
        for (StationListItem station : stations) {
            if (station.isPremium() && !app.isAppPremium()) {
                continue; // don't show the premium station if the user is not premium
            }
            PageItem stationItem = new PageItem(PageItemType.STATION, station);
            items.add(stationItem);
        }

        // premium promo
        if (app.isAppPremium() && app.showPremiumHomeBanner()) {
            String premiumInfo;
            // Aggregator apps use the generic text; brand apps substitute the brand name for
            // #BRAND#.
            if (app.isAggregator()) {
                premiumInfo = app.getLanguageString("premium_promo_info");
            }
            else {
                premiumInfo = app.getLanguageString("premium_promo_brand_info").replace("#BRAND#", app.getBrandName());
            }
            PageItem premiumHeader = new PageItem(PageItemType.PROMO_PREMIUM, premiumInfo);
            items.add(premiumHeader);
        }

        // video
        if (VideoManager.getInstance().isEnabled()) {
            boolean addLiveTitle = false;
            if (hasCatchUpTitle == false && VideoManager.getInstance().hasFirstFeaturedEvent(false)) {
                PageItem h2 = new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live"));
                items.add(h2);
                PageItem videoEvent = new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent());
                items.add(videoEvent);
                addLiveTitle = true;
            }
            if (VideoManager.getInstance().hasLivestreamEvents()) {
                // A lone livestream sits under a title, or under a large divider if the
                // featured-event title above already covers it. Two or more go under a
                // TITLE_NO_PADDING title as one list.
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

        // featured shows
        List<ShowItem> highlightedShows = app.showsFeed.getHighlightedShows();
        if (highlightedShows != null && highlightedShows.size() > 0) { // we have highlighted shows to display
            PageItem showsHeader = new PageItem(PageItemType.TITLE, app.getLanguageString("shows_highlighted_header"));
            items.add(showsHeader);
            for (ShowItem highlightedShowItem : highlightedShows) {
                PageItem highlightedShow = new PageItem(PageItemType.SHOW_HIGHLIGHTED, highlightedShowItem);
                items.add(highlightedShow);
            }
        }

        // top ad
        if ((recommend_blocks == null || recommend_blocks.size() == 0) && app.hasAdUnitId()) {
            PageItem topAd = new PageItem(PageItemType.AD_NO_BLOCKS, app.getAdUnitId());
            items.add(topAd);
        }

        // hasShows gates both the continue-listening row and the PROMO_AUDIO recommendation
        // blocks.
        boolean hasShows = app.showsFeed.hasShows();

        // continue listening to shows (if user has shows)
        if (hasShows && app.isUserLoggedIn() && ListeningManager.getInstance().containsAudibles()) {
            PageItem listenAgainItem = new PageItem(PageItemType.CONTINUE_LISTENING);
            items.add(listenAgainItem);
        }

        // recommendations header and blocks
        if (recommend_blocks != null && recommend_blocks.size() > 0) {

            // recommendations header
            PageItem recommendationsHeader = new PageItem(PageItemType.TITLE, app.getLanguageString("home_recommends_header").replace("#STATION#", app.getBrandName()));
            items.add(recommendationsHeader);

            // promo blocks and ads
            for (int j = 0; j < recommend_blocks.size(); j++) {

                // With 4 or more blocks the ad is inserted before block 3; with 2 or 3 blocks,
                // before block 1; with 1 block there is no ad.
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
                // A skipped PROMO_AUDIO block still counts towards the index, so the ad position
                // is unchanged.
                if (!hasShows && block.getType() == PageItemType.PROMO_AUDIO) { // if the brand has no shows, don't add the audio promo block
                    continue;
                }
                PageItem pageItem = new PageItem(block.getType(), block);
                items.add(pageItem);
            }
        }
    }

    /**
     * This overload does nothing here and leaves items untouched.
     */
    public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promo_blocks, ArrayList<BlockItem> recommend_blocks, String splitStationId, int appItemIndex) {
    }

}
