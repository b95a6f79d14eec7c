/*
 * Tracks how far the logged-in user has listened into each on-demand audio item and keeps that
 * progress in step with a server-side subscription list. A SubscriptionsFeed fetches the list, and
 * update() copies its audible entries into the local list before notifying this class's own
 * observers. Player events arrive in audioEventReceived: PLAYING seeks to a saved position or arms
 * a 30-second timer, PROGRESS updates or removes local entries, and PAUSED and STOPPED post
 * progress through HttpUtils. Each successful HTTP response restarts the feed, so the local list
 * is fetched again. init() must run first, because the feed and post methods do nothing until it
 * sets the flag.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;
import com.google.gson.Gson;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ListeningManager extends Observable implements HttpUtils.ResponseListener, Observer {
	
	private static final String TAG = ListeningManager.class.getSimpleName();
	
	/**
	 * Used in the feed URL, in every posted body and in the delete URL, so all three refer to the
	 * same kind of subscription.
	 */
	private static final String SUBSCRIPTION_TYPE = "listened_until";
	private static ListeningManager instance;
	private HttpUtils httpUtils = new HttpUtils();
	private Gson gson = new Gson();
	private SubscriptionsFeed subscriptionsFeed = new SubscriptionsFeed();
	/**
	 * Copy-on-write, so the for-each loops in the getters walk a snapshot and do not throw
	 * ConcurrentModificationException while update() clears and refills the list.
	 */
	private List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	/**
	 * Set only by init(). Until then, starting or stopping the feed and both postAudible overloads
	 * return without doing anything.
	 */
	private boolean initialised = false;
	
	/**
	 * Recorded on PLAYING and read on STOPPED instead of app.playlistIdx, so the item posted on
	 * stop is the one last seen playing.
	 */
	private int lastPlayedPlaylistIdx = 0;
	
	/**
	 * Serves two purposes: it is the delay of initialUpdateTimer, and in PROGRESS it is the point
	 * after which entries may be updated or deleted.
	 */
	private static final int UPDATE_INITIAL_INTERVAL_MS = 30 * 1000;
	/**
	 * In PROGRESS, an item with less than this much time left counts as finished and is deleted.
	 */
	private static final int UPDATE_PROGRESS_INTERVAL_MS = 10 * 1000;
	private static final int UPDATE_INTERVAL_SECS = 10 * 60;
	
	
	/**
	 * Shared application object that supplies the playlist and index, login state, player
	 * position, the handler used for the timer, and showsFeed.
	 */
	protected ListenMainApplication app = ListenMainApplication.getInstance();
	
	
	// ====================================================================================================
	// ====================================================================================================	
	// ====================================================================================================
	
	public static ListeningManager getInstance() {
		// Created on the first call. The constructor is private, so this is the only way to obtain
		// the manager.
		if (instance == null)
	    	instance = new ListeningManager();
	    return instance;
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	// ====================================================================================================
	
	private ListeningManager() {
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	// Public Methods
	// ====================================================================================================
	
	public void init() {
		Log.d(TAG, "init()");
		
		// Routes the onSuccess and onFailure calls from every post and delete back to this
		// manager. It must be set before any request is sent.
		httpUtils.setResponseListener(this);
		initialised = true;
	}
	
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
	}
	
	@Override
	public void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
	}
	
	public void startSubscriptionsFeed() {
		if (initialised) {
			Log.d(TAG, "startSubscriptionsFeed()");
			
			// The feed is stopped before it is reconfigured because onSuccess calls this method
			// after every successful request. Observable.addObserver ignores an observer that is
			// already registered, so repeated calls do not add this manager twice.
			subscriptionsFeed.stopFeed();
			subscriptionsFeed.addObserver(this);
			subscriptionsFeed.setMaxLoadErrors(0);
			subscriptionsFeed.setUpdateInterval(-1);
			String subscriptionsAudiblesUrl = APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE);
			Log.d(TAG, "subscriptionsUrl: " + subscriptionsAudiblesUrl);
			subscriptionsFeed.setUrl(subscriptionsAudiblesUrl);
			subscriptionsFeed.startFeed();
			
		}
	}
	
	public void setSubscriptionsBackground(boolean background) {
		Log.d(TAG, "setSubscriptionsBackground()");
		subscriptionsFeed.setBackgroundUpdate(background);
	}
	
	public void stopSubscriptionsFeed() {
		if (initialised) {
			Log.d(TAG, "stopSubscriptionsFeed()");
			
			// After the feed is stopped and detached, the current item's player position is sent
			// to the server once.
			subscriptionsFeed.stopFeed();
			subscriptionsFeed.deleteObserver(this);
			
			postAudible();
		}
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	public void updateAudible(AudibleOnDemandItem audibleOnDemandItem, int progressMs) {
		// Changes only the local entry and notifies observers; nothing is sent to the server. The
		// lookup uses indexOf on a probe Subscription, so the match depends on
		// Subscription.equals. Milliseconds are cut down to whole seconds: 65,400 ms is stored as
		// "65". An id that is not numeric makes parseInt throw.
		if (app.isUserLoggedIn()) {
			Subscription fakeSubscription = new Subscription(Integer.parseInt(audibleOnDemandItem.id));
			int i = subscriptions.indexOf(fakeSubscription);
			if (i >= 0) {
				Subscription subscription = subscriptions.get(i);
				subscription.value = String.valueOf(progressMs / 1000);
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public void postAudible(AudibleOnDemandItem audibleOnDemandItem, int progressMs) {
		if (initialised) {
			Log.d(TAG, "postAudible()");
			Log.d(TAG, "progressMs: " + progressMs);
			if (app.isUserLoggedIn()) {
				// Progress is sent in whole seconds, truncated, with the item's type and numeric
				// id.
				String body = APIManager.getAddSubscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, audibleOnDemandItem.type, Integer.parseInt(audibleOnDemandItem.id));
				httpUtils.post(APIManager.getSubscriptionsUrl(), body);
			}
		}
	}
	
	public void postAudible() {
		if (initialised) {
			Log.d(TAG, "postAudible()");
			
			AudibleOnDemandItem audibleOnDemandItem = null;
			// Posts only when the index points inside a non-empty playlist. Otherwise nothing is
			// sent.
			if (app.playlist != null && app.playlist.size() > 0 && app.playlistIdx >= 0 && app.playlistIdx < app.playlist.size()) {
				
				// The player's current position in milliseconds. The stored subscription value is
				// not used here.
				int progressMs = app.getOnDemandPosition();
				
				audibleOnDemandItem = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
				
				if (audibleOnDemandItem != null) {
					
					Log.d(TAG, "progressMs: " + progressMs);
					if (app.isUserLoggedIn()) {
						String body = APIManager.getAddSubscriptionBody(SUBSCRIPTION_TYPE, progressMs / 1000, audibleOnDemandItem.type, Integer.parseInt(audibleOnDemandItem.id));
						httpUtils.post(APIManager.getSubscriptionsUrl(), body);
					}
					
				}
				else {
					Log.d(TAG, "No currently playing audible");
				}
				
			}
			else {
				Log.d(TAG, "No currently playing audible");
			}
			
		}
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	public void deleteAudible(String id) {
		Log.d(TAG, "deleteAudible()");
		
		// A probe Subscription built from the id finds the stored entry. The entry is removed and
		// observers are notified before the DELETE is sent, so the UI changes whatever the
		// request's outcome. The URL uses getId() of the stored element, not of the probe.
		Subscription subscription = new Subscription(Integer.parseInt(id));
		int i = subscriptions.indexOf(subscription);
		if (i >= 0) {
			subscription = subscriptions.get(i);
			subscriptions.remove(subscription);
			setChanged();
			notifyObservers();
			httpUtils.delete(APIManager.getSubscriptionsUrl(SUBSCRIPTION_TYPE, subscription.getId()));
		}
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	public boolean containsAudible(String id) {
		// Matches on the audible's string id, unlike updateAudible, which matches through
		// Subscription.equals.
		return getAudible(id) != null;
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	public boolean containsAudibles() {
		return subscriptions.size() > 0;
	}
	
	public int countAudibles() {
		return subscriptions.size();
	}
	
	public ArrayList<AudibleOnDemandItem> getAudibles() {
		// Uses a cap of 1000 items.
		return getAudibles(1000);
	}
	
	/**
	 * Walks the subscriptions in list order. The order field is set to the subscription's index,
	 * so skipped entries leave gaps: if index 1 has no show, the results carry orders 0 and 2. An
	 * entry is included only when showsFeed knows its show, and that show's title is copied onto
	 * the item. Once the limit is reached, the loop keeps running but adds nothing.
	 */
	public ArrayList<AudibleOnDemandItem> getAudibles(int limit) {
		ArrayList<AudibleOnDemandItem> audibleOnDemandItems = new ArrayList<AudibleOnDemandItem>();
		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription subscription = subscriptions.get(i);
			if (audibleOnDemandItems.size() < limit) {
				AudibleItem audible = subscription.getAudible();
				if (audible != null) {
					AudibleOnDemandItem audibleOnDemandItem = audible.toAudibleOnDemandItem();
					try {
						ShowItem show = app.showsFeed.getShowItem(audible.getShowId());
						if (show != null) {
							audibleOnDemandItem.show = show.title;
							audibleOnDemandItem.order = i;
							audibleOnDemandItems.add(audibleOnDemandItem);
						}
					}
					catch (Exception e) {
						Log.e(TAG, "Exception: " + e.getMessage());
						Log.e(TAG, "audibleOnDemandItem: " + audibleOnDemandItem);
						e.printStackTrace();
					}
				}
				else {
					Log.e(TAG, "audible: null");
					Log.d(TAG, "subscription: " + subscription.toString());
				}
			}
		}
		return audibleOnDemandItems;
	}
	
	/**
	 * Returns a new converted item for the first entry whose id is equal as a string, or null when
	 * there is none.
	 */
	public AudibleOnDemandItem getAudible(String id) {
		for (Subscription subscription : subscriptions) {
			AudibleItem audible = subscription.getAudible();
			if (audible != null) {
				if (audible.id.equals(id)) {
					return audible.toAudibleOnDemandItem();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The server-side value takes priority, converted from seconds, so "65" becomes 65,000 ms. If
	 * there is no matching entry, the player's stored on-demand position is used, and 0 if that is
	 * missing too. Ids are compared as integers, so a non-numeric id throws.
	 */
	public int getProgressMs(String id) {
		for (Subscription subscription : subscriptions) {
			AudibleItem audible = subscription.getAudible();
			if (audible != null && audible.getId() == Integer.parseInt(id)) {
				return subscription.value != null ? Integer.parseInt(subscription.value) * 1000 : 0;
			}
		}
		
		OnDemandInfo onDemandInfo = app.getOnDemandInfo(id);
		if (onDemandInfo != null) {
			return onDemandInfo.position; // Done as milliseconds
		}
		
		return 0;
	}
	
	public void resetProgressMs(String id) {
		Log.d(TAG, "resetProgressMs(" + id + ")");
		// Sets every matching entry to zero, locally only. Observers are not notified.
		for (Subscription subscription : subscriptions) {
			AudibleItem audible = subscription.getAudible();
			if (audible != null && audible.getId() == Integer.parseInt(id)) {
				subscription.value = "0";
			}
		}
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	public void audioEventReceived(AudioEvent audioEvent) {
		// Any exception, such as a playlist index out of range, is printed and swallowed, so a bad
		// event never reaches the caller.
		try {
			if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
				AudibleOnDemandItem audibleOnDemandItem;
				switch (audioEvent.state) {
				case PLAYING:// A new audible may be begin playing, or it is resuming from a pause
					Log.d(TAG, "PLAYING");
					
					audibleOnDemandItem = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
					lastPlayedPlaylistIdx = app.playlistIdx;
					
					// Don't start playing at the beginning of the file if a position is recorded on the server
					int progressMs = getProgressMs(audibleOnDemandItem.id);
					int durationMs = audibleOnDemandItem.getDurationMs();
					// Take a duration of 600,000 ms. Saved progress of 590,000 gives 605,000 >=
					// 600,000, so the item counts as complete: progress is reset and playback
					// restarts at 0. Saved progress of 120,000 with the player at 0 gives 135,000
					// <= 600,000, so playback seeks to 120,000. That seek branch does not start
					// the timer.
					if (progressMs + 15 * 1000 >= durationMs) {
						// Already complete. Play from the start.
						resetProgressMs(audibleOnDemandItem.id);
						app.seekOnDemand(0);
						startInitialUpdateTimer();
					}
					else if (app.getOnDemandPosition() == 0 && progressMs > 0 && progressMs + 15 * 1000 <= durationMs) {
						// Seek as the user may be midway through playing it previously
						app.seekOnDemand(progressMs);
					}
					else {
						// Start or resuming already playing. Don't need to seek.
						startInitialUpdateTimer();
					}
					
					break;
				case PAUSED:
					Log.d(TAG, "PAUSED");
					
					// The pending timer is cancelled first so it cannot post again after the
					// pause. Then the current position is posted.
					stopInitialUpdateTimer();
					postAudible();
					
					break;
				case PROGRESS:
					if (audioEvent.data != null) {
						audibleOnDemandItem = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
						// With a duration of 600,000 ms, progress of 595,000 leaves 5,000 <
						// 10,000, so the entry is deleted locally and on the server. Progress of
						// 300,000 only updates it locally. No deletion happens within the first 30
						// seconds.
						progressMs = audioEvent.data.getInt("progressMs");
						durationMs = audioEvent.data.getInt("durationMs");
						if (progressMs > UPDATE_INITIAL_INTERVAL_MS) {
							if (durationMs - progressMs < UPDATE_PROGRESS_INTERVAL_MS) {
								deleteAudible(audibleOnDemandItem.id);
							}
							else {
								updateAudible(audibleOnDemandItem, progressMs);
							}
						}
						else {
							// If this audible is in the users playlist, amend the progress locally so that the correct progress is shown
							if (containsAudible(audibleOnDemandItem.id)) {
								updateAudible(audibleOnDemandItem, progressMs);
							}
						}
					}
					break;
				case STOPPED:
					Log.d(TAG, "STOPPED");
					
					// The progress sent is the stored value from getProgressMs, which PROGRESS
					// events keep current, not the player's position.
					audibleOnDemandItem = (AudibleOnDemandItem) app.playlist.get(lastPlayedPlaylistIdx);
					Log.d(TAG, "stoppedAudible: " + audibleOnDemandItem);
					
					stopInitialUpdateTimer();
					
					postAudible(audibleOnDemandItem, getProgressMs(audibleOnDemandItem.id));
					
					break;
				default:
					break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startInitialUpdateTimer() {
		Log.d(TAG, "startInitialUpdateTimer()");
		// Removing the callback before posting leaves at most one pending run and restarts the
		// 30-second count.
		app.handler.removeCallbacks(initialUpdateTimer);
		app.handler.postDelayed(initialUpdateTimer, UPDATE_INITIAL_INTERVAL_MS);
	}
	
	public void stopInitialUpdateTimer() {
		Log.d(TAG, "stopInitialUpdateTimer()");
		app.handler.removeCallbacks(initialUpdateTimer);
	}
	
	/**
	 * Runs once per start and is not rescheduled, so each start posts the current position a
	 * single time.
	 */
	private Runnable initialUpdateTimer = new Runnable() {
	
		@Override
		public void run() {
			Log.d(TAG, "initialUpdateTimer()");
			
			postAudible();
		}
	};
	

	// ====================================================================================================
	// ====================================================================================================
	
	@Override
	public void onSuccess(String url, JSONObject body) {
		Log.d(TAG, "onSuccess()");
		// After any successful post or delete, the subscriptions are fetched again so the local
		// list matches the server. If logging the body throws, the empty catch skips that refetch.
		try {
			Log.d(TAG, "body: " + body.toString());
			startSubscriptionsFeed();
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onFailure(String url, String method, int code) {
		// A failure is only logged. A local change such as a removed entry stays in place.
		Log.e(TAG, "onFailure()");
		Log.e(TAG, "url: " + url);
		Log.e(TAG, "method: " + method);
		Log.e(TAG, "code: " + code);
	}
	
	
	// ====================================================================================================
	// ====================================================================================================
	
	@Override
	public void update(Observable observable, Object data) {
		
		// Only the subscriptions feed is handled, and only when it passes non-null data.
		if (observable == subscriptionsFeed) {
			Log.d(TAG, "observable == subscriptionsFeed");
			
			if (data != null) {
				try {
					Log.d(TAG, "data: " + data.toString());
					
					ArrayList<Subscription> updatedSubscriptions = subscriptionsFeed.getSubscriptions();
					
					if (updatedSubscriptions != null) {
						Log.d(TAG, "updatedSubscriptions: " + updatedSubscriptions.toString());
						
						// The whole list is replaced with the entries that are audibles. Because
						// clear and add are separate steps, a reader can briefly see an empty or
						// partial list. An exception leaves the list as it stood at that point.
						subscriptions.clear();
						for (Subscription subscription : updatedSubscriptions) {
							if (subscription.isAudible()) {
								subscriptions.add(subscription);
							}
						}
						
						setChanged();
						notifyObservers();
					}
					
				}
				catch (Exception e) {
					
				}
			}
		}
	}
	
}
