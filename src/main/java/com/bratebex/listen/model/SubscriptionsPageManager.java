/*
 * Builds the rows for the subscriptions page from SubscriptionsManager. The list starts with a
 * selection row carrying the subscription count and a divider, then each audible follows with its
 * own divider, so 2 audibles give 6 rows.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Observable;

public class SubscriptionsPageManager extends Observable {

    private final static String TAG = SubscriptionsPageManager.class.getSimpleName();

    private ArrayList<PageItem> items;
    private ListenMainApplication app;

    public SubscriptionsPageManager() {
        items = new ArrayList<>();
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems() {
        Log.d(TAG, "updateItems()");

        // A new list is made instead of clearing the old one, so a list returned earlier by
        // getItems keeps its old rows.
        items = new ArrayList<PageItem>();

        // Subscription selection item
        Log.d(TAG, "PageItemType.SUBSCRIPTION_FILTER");
        int count = SubscriptionsManager.getInstance().countSubscriptions();
        items.add(new PageItem(PageItemType.SUBSCRIPTION_SELECTION, count));
        items.add(new PageItem(PageItemType.DIVIDER));

        // Audible items
        for (AudibleItem audible : SubscriptionsManager.getInstance().getAudibles()) {
            // Each audible's show id must resolve in showsFeed; the show's title is written onto
            // the audible item itself.
            audible.show = app.showsFeed.getShowItem(audible.getShowId()).title;
            items.add(new PageItem(PageItemType.AUDIBLE, audible));
            items.add(new PageItem(PageItemType.DIVIDER));
        }
    }

}
