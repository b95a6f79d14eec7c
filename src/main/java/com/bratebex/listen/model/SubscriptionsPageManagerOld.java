/*
 * Builds the rows for the older subscriptions page. It starts with a filter row carrying the
 * subscription count from SubscriptionsManager and a divider, then adds each audible from that
 * manager followed by a divider.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Observable;

public class SubscriptionsPageManagerOld extends Observable {

    private final static String TAG = SubscriptionsPageManagerOld.class.getSimpleName();

    private ArrayList<PageItem> items;
    private ListenMainApplication app;

    public SubscriptionsPageManagerOld() {
        items = new ArrayList<>();
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems() {
        Log.d(TAG, "updateItems()");

        // Rebuilt from scratch on each call, so the rows reflect the manager's state only at the
        // moment of the call.
        items = new ArrayList<PageItem>();

        // Filter item
        Log.d(TAG, "PageItemType.SUBSCRIPTION_FILTER");
        int count = SubscriptionsManager.getInstance().countSubscriptions();
        items.add(new PageItem(PageItemType.SUBSCRIPTION_FILTER, count));
        items.add(new PageItem(PageItemType.DIVIDER));

        // Audible items
        for (AudibleItem audible : SubscriptionsManager.getInstance().getAudibles()) {
            // Requires the audible's show id to resolve in showsFeed; the title is stored on the
            // audible object returned by the manager.
            audible.show = app.showsFeed.getShowItem(audible.getShowId()).title;
            items.add(new PageItem(PageItemType.AUDIBLE, audible));
            items.add(new PageItem(PageItemType.DIVIDER));
        }
    }

}
