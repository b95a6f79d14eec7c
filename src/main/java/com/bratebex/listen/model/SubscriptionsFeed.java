/*
 * Authenticated feed of the user's subscriptions. startFeed sets the Authorization header from the
 * stored token, or removes it when there is none. parseData stores the parsed data, marks it
 * loaded and passes it to SubscriptionsFeedRepo. When the repo reports back with a
 * SubscriptionsDataItem, observers of this feed receive the subscription list.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionsFeed extends Feed implements Observer {

    private final static String TAG = "SubscriptionsFeed";
    private Gson gson = new Gson();

    public SubscriptionsDataItem subscriptionsDataItem;
    private SubscriptionsFeedRepo audiblesRepo = new SubscriptionsFeedRepo();

    public boolean loaded = false;

    @Override
    public void setUrl(String url) {
        // A new URL marks the earlier data as not loaded until the next successful parse.
        loaded = false;
        super.setUrl(url);
    }

    @Override
    public void startFeed() {
        // Copy the token to the header if it exists, other wise just remove it
        String bearerToken = ListenMainApplication.getInstance().getAuthorizationToken();
        if(bearerToken != null) {
            replaceHeader("Authorization", bearerToken);
        } else {
            removeHeader("Authorization");
        }

        super.startFeed();
    }

    @Override
    public void parseData(InputStream data) {
        Log.d(TAG,"parseData()");
        Log.d(TAG,"url: " + getUrl());

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(data));
            subscriptionsDataItem = gson.fromJson(reader, SubscriptionsDataItem.class);

            if(subscriptionsDataItem != null && subscriptionsDataItem.data != null && subscriptionsDataItem.data.size() > 0) {
                Log.d(TAG, "data: " + subscriptionsDataItem.data);
            }

            loaded = true;
        } catch (JsonSyntaxException e) {
            // On malformed JSON, loaded stays false, and neither the repo nor any observer is
            // notified.
            return;
        }

        // Observable ignores an observer that is already registered, so registering on every parse
        // adds this feed only once.
        audiblesRepo.addObserver(this);
        audiblesRepo.loadAudibles(subscriptionsDataItem);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<Subscription> getSubscriptions() {
        Log.d(TAG,"getSubscriptions()");
        if(subscriptionsDataItem != null && subscriptionsDataItem.data != null) {
            Log.d(TAG,"subscriptionsDataItem.data: " + subscriptionsDataItem.data);

            // Sorts a copy, newest update first, so the stored data keeps its original order;
            // returns null when nothing has been parsed.
            ArrayList<Subscription> sortedSubscriptions = new ArrayList<>(subscriptionsDataItem.data);
            Collections.sort(sortedSubscriptions);

            Log.d(TAG,"subscriptionsDataItem.data: " + subscriptionsDataItem.data);

            return sortedSubscriptions;
        }

        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG,"update(SubscriptionsDataItem)");

        // Other notification arguments are ignored, and observers receive this feed's stored list
        // rather than the argument itself.
        if(arg instanceof SubscriptionsDataItem) {
            setChanged();
            notifyObservers(subscriptionsDataItem.data);
        }
    }
}
