/*
 * Keeps an in-memory list of bookmark subscriptions and mirrors changes to the server. Adding or
 * deleting changes the local list first and notifies observers, then sends a POST or DELETE
 * through HttpUtils. When a request succeeds, onSuccess restarts the subscriptions feed. Each feed
 * result then replaces the whole local list and notifies observers again. init() has to run before
 * any request so that responses reach this object, and startSubscriptionsFeed() has to run before
 * the feed can feed update().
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

public class BookmarkManager extends Observable implements HttpUtils.ResponseListener, Observer {

	private static final String TAG = "BookmarkManager";

	private static BookmarkManager instance;

	// HTTP
	private HttpUtils httpUtils;

	// Feed
	private SubscriptionsFeed subscriptionsFeed;

	// Update
	private static final int UPDATE_INTERVAL_SECS = 10 * 60;

	// Subscriptions
	private static final String SUBSCRIPTION_TYPE = "bookmark";
	/**
	 * Copy-on-write, so the for-each in getBookmarkAudible never throws
	 * ConcurrentModificationException while update() replaces the contents. A reader between
	 * clear() and addAll() in update() can still see an empty list.
	 */
	private List<Subscription> subscriptions;

	protected ListenMainApplication app = ListenMainApplication.getInstance();

	private BookmarkManager() {
		httpUtils = new HttpUtils();
		subscriptionsFeed = new SubscriptionsFeed();
		subscriptions = new CopyOnWriteArrayList<Subscription>();
	}

	/**
	 * Creates the single instance on first call; the check is not synchronized.
	 */
	public static BookmarkManager getInstance() {
		if (instance == null) {
			instance = new BookmarkManager();
		}
		return instance;
	}

	/**
	 * Without this registration, the results of add and delete requests never reach onSuccess or
	 * onFailure.
	 */
	public void init() {
		Log.d(TAG, "init()");

		httpUtils.setResponseListener(this);
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
	}

	@Override
	public void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
	}

	/**
	 * Stopping first means a restart from onSuccess does not leave two feed runs going.
	 * java.util.Observable.addObserver ignores an observer that is already registered, so repeated
	 * starts do not duplicate update() calls. The interval is 10 * 60 = 600 seconds.
	 */
	public void startSubscriptionsFeed() {
		Log.d(TAG, "startSubscriptionsFeed()");

		subscriptionsFeed.stopFeed();
		subscriptionsFeed.addObserver(this);
		subscriptionsFeed.setMaxLoadErrors(2);
		subscriptionsFeed.setUpdateInterval(UPDATE_INTERVAL_SECS);

		final String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE);

		Log.d(TAG, "subscriptionsUrl: " + url);

		subscriptionsFeed.setUrl(url);
		subscriptionsFeed.startFeed();
	}

	public void setSubscriptionsBackground(boolean background) {
		Log.d(TAG, "setSubscriptionsBackground()");
		subscriptionsFeed.setBackgroundUpdate(background);
	}

	/**
	 * Detaching means later feed results no longer replace the local list.
	 */
	public void stopSubscriptionsFeed() {
		Log.d(TAG, "stopSubscriptionsFeed()");

		subscriptionsFeed.stopFeed();
		subscriptionsFeed.deleteObserver(this);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric id. The duplicate check uses
	 * Subscription.equals. Observers see the new bookmark before the server confirms it; the
	 * request body passes -1 together with the item type and entity id.
	 */
	public void addBookmarkAudible(AudibleOnDemandItem aodItem) {
		Log.d(TAG, "addBookmarkAudible()");

		final Subscription subscription = new Subscription(Integer.parseInt(aodItem.id));

		if (!subscriptions.contains(subscription)) {
			subscriptions.add(subscription);

			setChanged();
			notifyObservers();

			final String body = APIManager.getAddSubscriptionBody(SUBSCRIPTION_TYPE, -1,
					aodItem.type, subscription.getEntityId());

			Log.d(TAG, "body: " + body);

			httpUtils.post(APIManager.getSubscriptionsUrl(), body);
		}
	}

	/**
	 * The lookup object carries only the audible id, so the stored instance at the found index
	 * supplies getId() for the DELETE URL.
	 */
	public void deleteBookmarkAudible(String audibleId) {
		Log.d(TAG, "deleteBookmarkAudible()");

		final Subscription subscription = new Subscription(Integer.parseInt(audibleId));
		final int index = subscriptions.indexOf(subscription);

		if (index >= 0) {
			final Subscription s = subscriptions.get(index);
			subscriptions.remove(s);

			setChanged();
			notifyObservers();

			final String url = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE, s.getId());
			httpUtils.delete(url);
		}
	}

	public boolean containsBookmarkAudible(String audibleId) {

		final Subscription subscription = new Subscription(Integer.parseInt(audibleId));
		return subscriptions.contains(subscription);
	}

	public boolean containsBookmarkAudibles() {
		return subscriptions.size() > 0;
	}

	/**
	 * Each entry's order is its position in the subscriptions list. An entry is dropped silently
	 * if any exception occurs while converting it or looking up its show title. An entry without
	 * an audible is skipped too. Example: for three subscriptions where the second fails, the
	 * result holds two items with order 0 and 2.
	 */
	public ArrayList<AudibleOnDemandItem> getBookmarkAudibles() {
		final ArrayList<AudibleOnDemandItem> audibleItems = new ArrayList<AudibleOnDemandItem>();

		for (int i = 0; i < subscriptions.size(); i++) {
			final Subscription subscription = subscriptions.get(i);
			final AudibleItem audibleItem = subscription.getAudible();
			if (audibleItem != null) {
				try {
					final AudibleOnDemandItem aodItem = audibleItem.toAudibleOnDemandItem();
					aodItem.show = app.showsFeed.getShowItem(audibleItem.getShowId()).title;
					aodItem.order = i;
					audibleItems.add(aodItem);
				} catch (Exception e) {

				}
			}
		}

		return audibleItems;
	}

	/**
	 * Returns null when no stored subscription has an audible with this id.
	 */
	public AudibleOnDemandItem getBookmarkAudible(String audibleId) {
		Log.d(TAG, "getBookmarkAudible(" + audibleId + ")");

		for (Subscription s : subscriptions) {
			final AudibleItem a = s.getAudible();
			Log.d(TAG, "audible.id: " + (a != null ? a.id : null));
			if (a != null && a.id.equals(audibleId)) {
				return a.toAudibleOnDemandItem();
			}
		}
		return null;
	}

	/**
	 * Only empties the local list; observers are not notified and nothing is sent to the server.
	 */
	public void clearBookmarkAudibles() {
		Log.d(TAG, "clearBookmarkAudibles()");
		subscriptions.clear();
	}

	/**
	 * Any successful add or delete triggers a refetch, so the server's list replaces the local
	 * copy. If formatting the body throws JSONException, the restart is skipped.
	 */
	@Override
	public void onSuccess(String url, JSONObject o) {
		Log.d(TAG, "onSuccess()");
		Log.d(TAG, "url: " + url);

		try {
			Log.d(TAG, "body: " + o.toString(2));

			startSubscriptionsFeed();

		} catch (JSONException jsone) {

		}
	}

	/**
	 * Failures are only logged, and the local change made before the request stays in place.
	 */
	@Override
	public void onFailure(String url, String method, int statusCode) {
		Log.e(TAG, "onFailure()");
		Log.e(TAG, "url: " + url);
		Log.e(TAG, "method: " + method);
		Log.e(TAG, "code: " + statusCode);
	}

	/**
	 * Notifications from other observables, and those with null data, are ignored. The list is
	 * replaced only when the feed returns non-null subscriptions.
	 */
	@Override
	public void update(Observable o, Object data) {

		if (o == subscriptionsFeed) {

			Log.d(TAG, "observable == subscriptionsFeed");

			if (data != null) {
				Log.d(TAG, "data: " + data.toString());

				final ArrayList<Subscription> updatedSubscriptions = subscriptionsFeed
						.getSubscriptions();

				if (updatedSubscriptions != null) {

					Log.d(TAG, "updatedSubscriptions: " + updatedSubscriptions.toString());

					subscriptions.clear();
					subscriptions.addAll(updatedSubscriptions);

					setChanged();
					notifyObservers();
				}

			}

		}
	}

}
