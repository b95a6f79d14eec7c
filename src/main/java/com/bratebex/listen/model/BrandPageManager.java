/*
 * Rebuilds the inherited items list as an ordered sequence of PageItem rows for a brand page. The
 * order is: an optional promo, a header, one row per station, an optional premium promo, an
 * optional shows row, an ad when there are no recommended blocks, the recommended blocks with an
 * ad placed among them, and a closing divider. Each call clears the list first, so a call fully
 * replaces the previous page.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

public class BrandPageManager extends HomePageManager {

    /**
     * Sets the inherited app reference used for language strings, ad ids and the shows feed.
     */
    public BrandPageManager() {
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    /**
     * stations must not be null, because both station loops iterate it directly. promoTopBlocks
     * and recommendedBlocks may be null or empty.
     */
    public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoTopBlocks, ArrayList<BlockItem> recommendedBlocks, String brandName, int selectedStationId) {

        // Clear items
        items.clear();

        // Promo Top
        if (promoTopBlocks != null && promoTopBlocks.size() > 0) {
            // One block becomes its own PROMO_TOP row. Several blocks are wrapped, as PROMO_TOP
            // rows, inside a single PROMO_TOP_LIST row.
            if (promoTopBlocks.size() == 1) {
                items.add(new PageItem(PageItemType.PROMO_TOP, promoTopBlocks.get(0)));
            } else {
                ArrayList<PageItem> promoTopItems = new ArrayList<>();
                for (BlockItem b : promoTopBlocks) {
                    promoTopItems.add(new PageItem(PageItemType.PROMO_TOP, b));
                }
                items.add(new PageItem(PageItemType.PROMO_TOP_LIST, promoTopItems, false));
            }
        }

        // Header
        String header = app.getLanguageString("home_header");
        items.add(new PageItem(PageItemType.TITLE, header));

        // Stations
        boolean showPremiumPromo = false;
        for (StationListItem station : stations) {
            items.add(new PageItem(PageItemType.STATION, station));
            // The premium promo is offered if at least one station has premiumEnabled or
            // premiumOnlyStation set to 1.
            if (station.premiumEnabled == 1 || station.premiumOnlyStation == 1) {
                showPremiumPromo = true;
            }
        }

        // Premium Promo
        String premiumPromo = app.getLanguageString("premium_promo_brand_info");
		// Replaces the #BRAND# placeholder in the localized text with the brand name.
		premiumPromo = premiumPromo.replace("#BRAND#", brandName);
        // The promo row needs both the app-level banner flag and at least one premium station.
        if (app.showPremiumHomeBanner() && showPremiumPromo) {
            items.add(new PageItem(PageItemType.PROMO_PREMIUM, premiumPromo));
        }
        ArrayList<Integer> stationIds = new ArrayList<>();
        for (StationListItem station : stations) {
            stationIds.add(station.stationId);
        }

        // Shows
        if (app.brandShowsFeed.hasShows()) {
            // Carries the brand name and the selected station id so the row can show that brand's
            // shows.
            items.add(new PageItem(PageItemType.SHOWS, brandName, selectedStationId));
        }

        // Ad
        if ((recommendedBlocks == null || recommendedBlocks.size() == 0) && app.hasAdUnitId()) {
            // This fallback ad appears only when there are no recommended blocks, so the page
            // never gets both ad placements.
            items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getAdUnitId()));
        }

        // Recommended Blocks
        if (recommendedBlocks != null && recommendedBlocks.size() > 0) {
            String recommended = app.getLanguageString("home_recommends_header");
			recommended = recommended.replace("#STATION#", brandName);
            items.add(new PageItem(PageItemType.TITLE, recommended));
            for (int i = 0; i < recommendedBlocks.size(); i++) {
                if (app.hasAdUnitId()) {
                    // With four or more blocks, the ad goes before the block at index 3. With one
                    // to three blocks, it goes before index 1. Example: 5 blocks give b0, b1, b2,
                    // AD, b3, b4. 2 blocks give b0, AD, b1. 1 block gives no ad, because index 1
                    // is never reached.
                    if (recommendedBlocks.size() >= 4 && i == 3) {
                        items.add(new PageItem(PageItemType.AD, app.getAdUnitId()));
                    } else if (recommendedBlocks.size() >= 1 && recommendedBlocks.size() < 4 && i == 1) {
                        items.add(new PageItem(PageItemType.AD, app.getAdUnitId()));
                    }
                }
                BlockItem b = recommendedBlocks.get(i);
                // Each block's row type comes from its own getType(), not from a fixed type.
                items.add(new PageItem(b.getType(), b));
            }
        }

        // Divider
        items.add(new PageItem(PageItemType.LARGE_DIVIDER));

    }

}
