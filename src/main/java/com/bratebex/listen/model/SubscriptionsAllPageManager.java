/*
 * Builds the page of subscribed shows: one sort row labelled with the current sort, then each show
 * ordered by that sort's comparator. Each call produces a new list, and setCurrentSort takes
 * effect on the next call.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionsAllPageManager {

    private Sort currentSort = Sort.NEW_ACTIVITY;
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public ArrayList<PageItem> getItems() {
        Log.d( "updateItems()");

        ArrayList<PageItem> items = new ArrayList<>();
        items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));

        List<ShowItem> showSubscriptions = SubscriptionsManager.getInstance().getSubscribedShows(false);
        // Sorts the list returned by SubscriptionsManager in place before wrapping each show in a
        // row.
        Collections.sort(showSubscriptions, currentSort.getComparator());
        for(ShowItem subscription : showSubscriptions) {
            items.add(new PageItem(PageItemType.SHOW, subscription));
        }

        return items;
    }

    public void setCurrentSort(Sort sort) {
        this.currentSort = sort;
    }
}
