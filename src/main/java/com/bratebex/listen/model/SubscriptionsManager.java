package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to load, set, and clear information about a user's subscriptions. An observer,
 * provided through SubscriptionsFeed, is used to monitor updates to the available subscriptions.
 * Audibles that are in subscriptions are also handled through this class.
 */
public class SubscriptionsManager implements HttpUtils.ResponseListener, Observer {

    // Constants
    private final static String TAG = SubscriptionsManager.class.getSimpleName();
    /**
     * Subscription type sent in every subscribe URL and request body.
     */
    private static final String SUBSCRIPTION_TYPE = "subscribe";
    /**
     * 600 seconds. The subscriptions feed gets this value as seconds, the audibles feed gets it
     * times 1000.
     */
    private static final int UPDATE_INTERVAL_SECS = 10 * 60;

    // Objects
    private static SubscriptionsManager instance;
    private ListenMainApplication app;
    private HttpUtils httpUtils;

    // Listeners
    private List<SubscriptionsListener> listeners;

    public interface SubscriptionsListener {

        /**
         * Called when the available subscriptions have been updated.
         */
        void subscriptionsUpdated();

        /**
         * Called when the subscription filter has been updated.
         */
        void subscriptionsFilterUpdated();

    }

    // Data collections
    private SubscriptionsFeed subscriptionsFeed;
    private List<Subscription> subscriptions;

    // Filter collections
    private int filteredSubscriptionId;

    // Audible data
    private AudiblesFeed audiblesFeed;

    // Members
    private boolean initialised;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SubscriptionsManager() {
        app = ListenMainApplication.getInstance();
        httpUtils = new HttpUtils();
        subscriptionsFeed = new SubscriptionsFeed();
        subscriptions = new CopyOnWriteArrayList<>();
        filteredSubscriptionId = 0;
        audiblesFeed = new AudiblesFeed();
        listeners = new ArrayList<>();
        initialised = false;
    }

    /**
     * Returns the SubscriptionsManager instance.
     * @return The SubscriptionsManager instance.
     */
    public static SubscriptionsManager getInstance() {
        // Lazy and unsynchronised, so the first call must come from one thread.
        if (instance == null) {
            instance = new SubscriptionsManager();
        }
        return instance;
    }

    /**
     * Initialises the subscription manager.
     */
    public void init() {
        Log.d(TAG, "init()");
        if (!initialised) {
            httpUtils.setResponseListener(this);
            initialised = true;
        }
    }

    /**
     * Adds the provided SubscriptionsListener to the list of subscriptions listeners.
     * @param listener The SubscriptionListener to be added to the collection.
     */
    public void addListener(SubscriptionsListener listener) {
        // A listener is never added twice, so each one is notified once per event.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the provided SubscriptionsListener from the list of subscriptions listeners.
     * @param listener The SubscriptionListener to be removed from the collection.
     */
    public void removeListener(SubscriptionsListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Starts the SubscriptionsFeed.
     */
    public void startSubscriptionsFeed() {
        Log.d(TAG, "startSubscriptionsFeed()");

        // The feed is stopped before being reconfigured. Observable ignores a repeat addObserver
        // of the same observer, so calling this again does not double the callbacks.
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.addObserver(this);
        subscriptionsFeed.setMaxLoadErrors(0);
        subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);
        String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
        subscriptionsFeed.setUrl(url);
        subscriptionsFeed.startFeed();
    }

    /**
     * Sets whether the SubscriptionFeed updates should occur in the background or not.
     * @param background Whether the SubscriptionFeed updates should occur in the background or not.
     */
    public void setSubscriptionsBackground(boolean background) {
        Log.d(TAG, "setSubscriptionsBackground()");
        subscriptionsFeed.setBackgroundUpdate(background);
    }

    /**
     * Stops the subscriptions feed.
     */
    public void stopSubscriptionsFeed() {
        Log.d(TAG, "stopSubscriptionsFeed()");
        subscriptionsFeed.stopFeed();
        subscriptionsFeed.deleteObserver(this);
    }

    /**
     * Adds the provided ShowItem to the list of subscriptions.
     *
     * @param showItem The ShowItem to be added to the list of subscriptions.
     */
    public void addSubscription(ShowItem showItem) {
        // Only the log line tolerates null. A null showItem throws on the next line.
        Log.d(TAG, "addSubscription(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        // Subscription equality is used for contains and indexOf, so a Subscription built from the
        // show id stands for the stored one.
        Subscription subscription = new Subscription(showItem.getId());
        if (!subscriptions.contains(subscription)) {
            subscriptions.add(subscription);
            // The local list and listeners update first. The server POST follows, and its success
            // triggers a full feed reload.
            handleSubscriptionsUpdated();

            String body = APIManager.getAddSubscriptionBody(SUBSCRIPTION_TYPE, -1,
                    showItem.getEntityType(), subscription.getEntityId());
            Log.d(TAG, "body: " + body);
            String url = APIManager.getSubscriptionsUrl();
            httpUtils.post(url, body);
        }
    }

    /**
     * Removes the provided ShowItem from the list of subscriptions.
     *
     * @param showItem The ShowItem to be removed from the list of subscriptions.
     */
    public void removeSubscription(ShowItem showItem) {
        Log.d(TAG, "removeSubscription(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        Subscription subscription = new Subscription(showItem.getId());
        int index = subscriptions.indexOf(subscription);

        if (index >= 0) {
            // The stored instance is fetched so its server-side id goes into the DELETE URL. The
            // freshly built key lacks it.
            subscription = subscriptions.get(index);
            subscriptions.remove(subscription);
            handleSubscriptionsUpdated();

            String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId());
            httpUtils.delete(url);
        }
    }

    /**
     * Determines if the provided ShowItem is in the subscriptions collection.
     *
     * @param showItem The ShowItem for which subscription status is to be determined.
     * @return Whether the provided ShowItem is in the subscriptions collection.
     */
    public boolean hasSubscription(ShowItem showItem) {
        boolean hasSubscription = false;

        if (showItem != null) {
            Log.d(TAG, "hasSubscription(" + showItem.toString() + ")");
            Subscription subscription = new Subscription(showItem.getId());
            hasSubscription = subscriptions.contains(subscription);
        }

        return hasSubscription;
    }

    /**
     * Clears the available subscriptions.
     */
    public void clearSubscriptions() {
        Log.d(TAG, "clearSubscriptions()");
        // Listeners are not notified here.
        subscriptions.clear();
    }

    /**
     * Sets the provided subscription as a filter.
     * @param showItem The subscription that is to be set as a filter.
     */
    public void setSubscriptionFilter(ShowItem showItem) {
        Log.d(TAG, "setSubscriptionFilter(" + ((showItem != null) ? showItem.toString() : "null") + ")");

        // A null item leaves the current filter unchanged. No filter-updated event is sent.
        if (showItem != null) {
            filteredSubscriptionId = showItem.getId();
        }
    }

    /**
     * Determines if the provided ShowItem is in the subscription filter.
     * @param showItem The ShowItem that is being checked for filter membership.
     * @return Whether the provide ShowItem is in the subscription filter.
     */
    public boolean isSubscriptionFilter(ShowItem showItem) {
        Log.d(TAG, "hasSubscriptionFilter(" + ((showItem != null) ? showItem.toString() : "null") + ")");
        // With no filter set, the id is 0, so it matches only a show whose id is 0.
        return (showItem != null) && (filteredSubscriptionId == showItem.getId());
    }


    /**
     * Returns a list of subscribed shows, optionally without including those in the filter.
     * @param excludeFiltered Whether filtered shows should be excluded from the returned list.
     * @return A list of subscribed shows.
     */
    public List<ShowItem> getSubscribedShows(boolean excludeFiltered) {
        List<ShowItem> shows = new ArrayList<>();

        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                // Subscriptions with no matching show in showsFeed are silently left out.
                ShowItem showItem = app.showsFeed.getShowItem(subscription.getEntityId());

                if (showItem != null && (!excludeFiltered || !isSubscriptionFilter(showItem))) {
                    shows.add(showItem);
                }
            }
        }

        return shows;
    }

    /**
     * Returns the first subscribed show, as per the ordering applied from Sort.NEW_ACTIVITY.
     * @return The first subscribed show.
     */
    public ShowItem getFirstSubscribedShow() {

        List<ShowItem> subscribedShows = getSubscribedShows(false);
        if (subscribedShows != null && subscribedShows.size() > 0) {
            // The list is sorted in place. It is a fresh list, so shared state is untouched.
            Collections.sort(subscribedShows, Sort.NEW_ACTIVITY.getComparator());
            return subscribedShows.get(0);
        }

        return null;
    }

    /**
     * Whether the user has any available subscriptions.
     * @return Whether the user has any available subscriptions.
     */
    public boolean hasSubscriptions() {
        return subscriptions.size() > 0;
    }

    /**
     * Returns the number of available subscriptions.
     * @return The number of available subscriptions.
     */
    public int countSubscriptions() {
        return subscriptions.size();
    }

    /**
     * Returns a list of audible items for the user's subscriptions.
     * @return A list of audible items for the user's subscriptions.
     */
    public ArrayList<AudibleItem> getAudibles() {
        // Exposes the feed's list to callers.
        return audiblesFeed.getAllAudibles();
    }

    /**
     * Calls subscriptionsUpdated() method in all available listeners.
     */
    public void handleSubscriptionsUpdated() {
        for (SubscriptionsListener listener : listeners) {
            listener.subscriptionsUpdated();
        }
    }

    /**
     * Calls subscriptionsFilterUpdated() method in all available listeners.
     */
    public void handleSubscriptionsFilterUpdated() {
        for (SubscriptionsListener listener : listeners) {
            listener.subscriptionsFilterUpdated();
        }
    }

    /**
     * Loads audibles for the currently filtered subscription.
     */
    public void startAudiblesFeed() {
        // Loads audibles for the single filtered show only.
        Log.d(TAG, "startAudiblesFeed()");

        ShowItem filteredShowItem = app.showsFeed.getShowItem(filteredSubscriptionId);
        // Cleared first, so getAudibles is empty while loading or when nothing is filtered.
        audiblesFeed.clear();
        // With no subscriptions or no matching filtered show, a running fetch is stopped and
        // listeners are still told, so the page can show the empty state.
        if (!getInstance().hasSubscriptions() || filteredShowItem == null) {
            audiblesFeed.stopFeed();
            handleSubscriptionsUpdated();
            return;
        }

        audiblesFeed.stopFeed();
        // Here the interval is given in milliseconds, unlike the subscriptions feed.
        audiblesFeed.setUpdateInterval(UPDATE_INTERVAL_SECS * 1000);
        audiblesFeed.setMaxLoadErrors(0);
        audiblesFeed.addObserver(this);
        String url = APIManager.getAudiblesUrl(filteredShowItem);
        audiblesFeed.setUrl(url);
        Log.d(TAG, "audiblesUrl: " + audiblesFeed.getUrl());
        audiblesFeed.startFeed();
    }

    /**
     * Stops the audibles feed.
     */
    public void stopAudiblesFeed() {
        Log.d(TAG, "stopAudiblesFeed()");
        audiblesFeed.stopFeed();
        audiblesFeed.deleteObserver(this);
    }

    /**
     * Any successful POST or DELETE restarts the subscriptions feed so local state matches the
     * server.
     */
    @Override
    public void onSuccess(String url, JSONObject body) {
        Log.d(TAG, "onSuccess()");
        Log.d(TAG, "url: " + url);

        try {
            // toString(2) declares JSONException. If it throws, the feed is not restarted.
            Log.d(TAG, "body: " + body.toString(2));
            startSubscriptionsFeed();

        } catch (JSONException e) {
        }
    }

    /**
     * Failures are only logged. The optimistic local change is not rolled back.
     */
    @Override
    public void onFailure(String url, String method, int code) {
        Log.e(TAG, "onFailure()");
        Log.e(TAG, "url: " + url);
        Log.e(TAG, "method: " + method);
        Log.e(TAG, "code: " + code);
    }

    @Override
    public void update(Observable observable, Object data) {

        if (observable == subscriptionsFeed) {
            Log.d(TAG, "observable == subscriptionsFeed");
            // Only a notification with data replaces the list. Empty notifications are ignored.
            if (data != null) {
                Log.d(TAG, "data: " + data.toString());

                // A null list leaves the current subscriptions in place.
                ArrayList<Subscription> subscriptions = subscriptionsFeed.getSubscriptions();
                if (subscriptions != null) {
                    this.subscriptions.clear();
                    this.subscriptions.addAll(subscriptions);
                    handleSubscriptionsUpdated();
                    // A fresh subscription list restarts the audibles fetch for the current
                    // filter.
                    startAudiblesFeed();
                }
            }

        } else if (observable == audiblesFeed) {
            Log.d(TAG, "observable == audiblesFeed");
            Log.d(TAG, "size: " + audiblesFeed.getAllAudibles().size());
            handleSubscriptionsUpdated();
        }
    }

}
