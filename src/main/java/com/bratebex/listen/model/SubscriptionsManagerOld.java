/*
 * Keeps the user's subscriptions and a set of filtered-out show ids, and loads audibles for the
 * shows that remain. A SubscriptionsFeed refreshes the subscription list; each update replaces the
 * local list, notifies listeners and restarts the AudiblesFeed. The audibles URL is built from
 * every subscribed show not in the filter. Adding or removing a subscription first changes the
 * local list and tells listeners, then posts or deletes on the server. A successful response
 * restarts the subscriptions feed so the list is fetched again. getInstance creates a single
 * instance lazily.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles data operations for the user's subscriptions.
 */
public class SubscriptionsManagerOld implements HttpUtils.ResponseListener, Observer {

    // Constants
    private final static String TAG = SubscriptionsManagerOld.class.getSimpleName();
    private static final String SUBSCRIPTION_TYPE = "subscribe";
    /**
     * 600 seconds, passed as is to the subscriptions feed and as 600 * 1000 = 600000 to the
     * audibles feed.
     */
    private static final int UPDATE_INTERVAL_SECS = 10 * 60;

    // Objects
    private static SubscriptionsManagerOld instance;
    private ListenMainApplication app;
    private HttpUtils httpUtils;

    // Listeners
    private List<SubscriptionsListener> listeners;

    public interface SubscriptionsListener {

        /**
         * Called when the subscription information has been updated.
         */
        void subscriptionsUpdated();

        /**
         * Called when the subscription filter information has been updated.
         */
        void subscriptionsFilterUpdated();

    }

    // Data collections
    private SubscriptionsFeed subscriptionsFeed;
    /**
     * Iteration over a copy-on-write list sees a snapshot, so loops over it are not disturbed when
     * update() clears and refills it.
     */
    private List<Subscription> subscriptions;

    // Filter collections
    private List<Integer> filteredSubscriptions;

    // Audible data
    private AudiblesFeed audiblesFeed;

    // Members
    private boolean initialised;

    private SubscriptionsManagerOld() {
        app = ListenMainApplication.getInstance();
        httpUtils = new HttpUtils();
        subscriptionsFeed = new SubscriptionsFeed();
        subscriptions = new CopyOnWriteArrayList<>();
        // Holds show ids that are left out of the audibles request, not ids to select.
        filteredSubscriptions = new CopyOnWriteArrayList<>();
        audiblesFeed = new AudiblesFeed();
        listeners = new ArrayList<>();
        initialised = false;
    }

    public static SubscriptionsManagerOld getInstance() {
        if (instance == null) {
            instance = new SubscriptionsManagerOld();
        }
        return instance;
    }

    public void init() {
        Log.d(TAG, "init()");
        // Guarded so that repeated calls register this object as the HTTP response listener only
        // once.
        if (!initialised) {
            httpUtils.setResponseListener(this);
            initialised = true;
        }
    }

    public void addListener(SubscriptionsListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SubscriptionsListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void startSubscriptionsFeed() {
        Log.d(TAG, "startSubscriptionsFeed()");

        // The feed is stopped before its settings and URL change, then restarted with them.
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.addObserver(this);
        subscriptionsFeed.setMaxLoadErrors(0);
        subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
        String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
        subscriptionsFeed.setUrl(url);
        subscriptionsFeed.startFeed();
    }

    public void stopSubscriptionsFeed() {
        Log.d(TAG, "stopSubscriptionsFeed()");
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.deleteObserver(this);
    }

    public void addSubscription(ShowItem showItem) {
        Log.d(TAG, "addSubscription(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        // The caller must pass a non-null item, since only the log line handles null. Membership
        // is decided by Subscription equality on a probe built from the show id.
        Subscription subscription = new Subscription(showItem.getId());
        if (!subscriptions.contains(subscription)) {
            subscriptions.add(subscription);
            // Listeners see the new subscription before the server responds; a failed request is
            // only logged in onFailure, and the local entry stays.
            handleSubscriptionsUpdated();

            String body = APIManager.getAddSubscriptionBody(SUBSCRIPTION_TYPE, -1,
                    showItem.getEntityType(), subscription.getEntityId());
            Log.d(TAG, "body: " + body);
            String url = APIManager.getSubscriptionsUrl();
            httpUtils.post(url, body);
        }
    }

    public void removeSubscription(ShowItem showItem) {
        Log.d(TAG, "removeSubscription(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        Subscription subscription = new Subscription(showItem.getId());
        int index = subscriptions.indexOf(subscription);

        if (index >= 0) {
            // The stored instance replaces the probe, and its id, not the show id, goes into the
            // delete URL.
            subscription = subscriptions.get(index);
            subscriptions.remove(subscription);
            handleSubscriptionsUpdated();

            String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId());
            httpUtils.delete(url);
        }
    }

    public boolean hasSubscription(ShowItem showItem) {
        boolean hasSubscription = false;

        if (showItem != null) {
            Log.d(TAG, "hasSubscription(" + showItem.toString() + ")");
            Subscription subscription = new Subscription(showItem.getId());
            hasSubscription = subscriptions.contains(subscription);
        }

        return hasSubscription;
    }

    public void clearSubscriptions() {
        Log.d(TAG, "clearSubscriptions()");
        subscriptions.clear();
    }

    public void addSubscriptionFilter(ShowItem showItem) {
        Log.d(TAG, "addSubscriptionFilter(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        // Duplicate ids are ignored, and listeners are told only when the set actually changes.
        if (showItem != null && !filteredSubscriptions.contains(showItem.getId())) {
            filteredSubscriptions.add(showItem.getId());
            handleSubscriptionsFilterUpdated();
        }
    }

    public void removeSubscriptionFilter(ShowItem showItem) {
        Log.d(TAG, "removeSubscriptionFilter(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        if (showItem != null && filteredSubscriptions.contains(showItem.getId())) {
            // The cast selects remove(Object). For show id 5, remove(5) would instead drop the
            // element at index 5.
            filteredSubscriptions.remove((Integer)showItem.getId());
            handleSubscriptionsFilterUpdated();
        }
    }

    public boolean hasSubscriptionFilter(ShowItem showItem) {
        Log.d(TAG, "hasSubscriptionFilter(" + ((showItem != null) ? showItem.toString() : "null") + ")");
        return (showItem != null) && filteredSubscriptions.contains(showItem.getId());
    }

    public List<ShowItem> getSubscribedShows(boolean excludeFiltered) {
        List<ShowItem> shows = new ArrayList<>();

        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                ShowItem showItem = app.showsFeed.getShowItem(subscription.getEntityId());

                // With excludeFiltered, shows in the filter are left out; subscriptions whose show
                // is not in showsFeed are skipped in either case.
                if (showItem != null && (!excludeFiltered || !hasSubscriptionFilter(showItem))) {
                    shows.add(showItem);
                }
            }
        }

        return shows;
    }

    public boolean hasSubscriptions() {
        return subscriptions.size() > 0;
    }

    public int countSubscriptions() {
        return subscriptions.size();
    }

    public ArrayList<AudibleItem> getAudibles() {
        return audiblesFeed.getAllAudibles();
    }

    public void handleSubscriptionsUpdated() {
        for (SubscriptionsListener listener : listeners) {
            listener.subscriptionsUpdated();
        }
    }

    public void handleSubscriptionsFilterUpdated() {
        for (SubscriptionsListener listener : listeners) {
            listener.subscriptionsFilterUpdated();
        }
    }

    public void startAudiblesFeed() {
        Log.d(TAG, "startAudiblesFeed()");

        List<ShowItem> filteredShows = new ArrayList<>();

        List<ShowItem> subscribedShows = getSubscribedShows(true);
        for (ShowItem show : subscribedShows) {
            if (show != null) {
                filteredShows.add(show);
            }
        }

        // Items from the previous request are cleared before the branch, so the empty case does
        // not leave old audibles behind.
        audiblesFeed.clear();
        // With nothing left to request, a running fetch is stopped and listeners are notified
        // directly.
        if (filteredShows.size() > 0) {
            audiblesFeed.stopFeed();
            audiblesFeed.setUpdateInterval(UPDATE_INTERVAL_SECS*1000);
            audiblesFeed.setMaxLoadErrors(0);
            audiblesFeed.addObserver(this);
            // One URL covers every remaining show. With 3 subscriptions and 1 filtered out, it is
            // built from the other 2.
            String url = APIManager.getAudiblesUrl(filteredShows);
            audiblesFeed.setUrl(url);
            Log.d(TAG, "audiblesUrl: " + audiblesFeed.getUrl());
            audiblesFeed.startFeed();

        } else {
            audiblesFeed.stopFeed();
            handleSubscriptionsUpdated();
        }

    }

    public void stopAudiblesFeed() {
        Log.d(TAG, "stopAudiblesFeed()");
        audiblesFeed.stopFeed();
        audiblesFeed.deleteObserver(this);
    }

    @Override
    public void onSuccess(String url, JSONObject body) {
        Log.d(TAG, "onSuccess()");
        Log.d(TAG, "url: " + url);

        try {
            // startSubscriptionsFeed runs only when the body can be formatted; a JSONException
            // here skips the restart.
            Log.d(TAG, "body: " + body.toString(2));
            startSubscriptionsFeed();

        } catch (JSONException e) {
        }
    }

    @Override
    public void onFailure(String url, String method, int code) {
        // The local list keeps its change until the next subscriptions feed update replaces it.
        Log.e(TAG, "onFailure()");
        Log.e(TAG, "url: " + url);
        Log.e(TAG, "method: " + method);
        Log.e(TAG, "code: " + code);
    }

    @Override
    public void update(Observable observable, Object data) {

        // The observable is compared by identity because this object observes both feeds.
        if (observable == subscriptionsFeed) {
            Log.d(TAG, "observable == subscriptionsFeed");
            if (data != null) {
                Log.d(TAG, "data: " + data.toString());

                ArrayList<Subscription> subscriptions = subscriptionsFeed.getSubscriptions();
                // A null list from the feed leaves local state untouched. Otherwise the whole list
                // is swapped, and audibles are reloaded for the new set.
                if (subscriptions != null) {
                    this.subscriptions.clear();
                    this.subscriptions.addAll(subscriptions);
                    handleSubscriptionsUpdated();
                    startAudiblesFeed();
                }
            }

        } else if (observable == audiblesFeed) {
            Log.d(TAG, "observable == audiblesFeed");
            Log.d(TAG, "size: " + audiblesFeed.getAllAudibles().size());
            // Audible loads only notify; listeners fetch the items through getAudibles.
            handleSubscriptionsUpdated();
        }
    }

}
