/*
 * Adds audible details to a SubscriptionsDataItem, fetching them one subscription at a time.
 * loadAudibles queues the first EntityMetadata of each audible subscription whose entity id is not
 * yet in audibleMap, then starts a feed for the head of that queue. Each update() stores the
 * result, drops the head and starts the next entity. When the queue empties, onAudiblesLoaded
 * writes the cached items into the metadata and notifies observers with the same data item.
 * audibleMap persists across calls, so ids already in it are not fetched again.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.bratebex.listen.utils.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This class performs loading operations on the data provided in SubscriptionsDataItem and returns
 * more detailed information when the load is finished.
 */
public class SubscriptionsFeedRepo extends Observable implements Observer {

    // Objects
    private final static String TAG = SubscriptionsFeedRepo.class.getSimpleName();

    // Data collections
    private HashMap<Integer, AudibleItem> audibleMap = new HashMap<>();

    // Audible data
    private ArrayList<Subscription.EntityMetadata> entityMetadataList;
    /**
     * Replaced with a fresh instance for every entity fetched; update() reads results from
     * whichever instance this field holds at that moment.
     */
    private AudiblesFeed audiblesFeed;
    private SubscriptionsDataItem subscriptionsDataItem;

    public SubscriptionsFeedRepo() {
        subscriptionsDataItem = null;
        entityMetadataList = new ArrayList<>();
        audiblesFeed = new AudiblesFeed();
    }

    /**
     * Accepts a SubscriptionsDataItem and returns detailed information about each of the subscriptions
     * therein.
     *
     * @param subscriptionsDataItem The SubscriptionsDataItem to load detailed information for.
     */
    public void loadAudibles(SubscriptionsDataItem subscriptionsDataItem) {
        Log.d(TAG, "loadAudibles()");

        this.subscriptionsDataItem = subscriptionsDataItem;
        // The queue is rebuilt on each call, and its head is the entity whose feed is running.
        entityMetadataList.clear();
        if (this.subscriptionsDataItem != null && this.subscriptionsDataItem.data != null) {
            for (Subscription subscription: this.subscriptionsDataItem.data) {

                if (subscription.isAudible() && subscription.entityMetadata != null &&
                        subscription.entityMetadata.size() > 0) {
                    Subscription.EntityMetadata entityMetadata =
                            subscription.entityMetadata.get(0);

                    // Ids already in the map are skipped, including ones stored with a null value
                    // after an earlier empty load, so only unseen entities are requested.
                    if (!audibleMap.containsKey(entityMetadata.entityId)) {
                        entityMetadataList.add(entityMetadata);
                    }
                }
            }
        }

        if (!entityMetadataList.isEmpty()) {
            audiblesFeed.addObserver(this);
            startAudiblesFeed(entityMetadataList.get(0));
        } else {
            // With nothing to fetch, observers are notified within this call, using the cached
            // map.
            onAudiblesLoaded();
        }
    }

    /**
     * Starts an AudiblesFeed for the provided EntityMetadata
     * @param entityMetadata The EntityMetadata object for the subscription that is to be retrieved.
     */
    public void startAudiblesFeed(Subscription.EntityMetadata entityMetadata) {
        Log.d(TAG, "startAudiblesFeed()");

        audiblesFeed.stopFeed();
        audiblesFeed.clear();
        // A new feed is made per entity, and this object is registered on the new instance so that
        // its result reaches update().
        audiblesFeed = new AudiblesFeed();
        audiblesFeed.setUpdateInterval(-1);
        audiblesFeed.setMaxLoadErrors(0);
        audiblesFeed.addObserver(this);
        String audiblesUrl =
                APIManager.getAudibleUrl(entityMetadata.entityType, entityMetadata.entityId);
        audiblesFeed.setUrl(audiblesUrl);
        Log.d(TAG, "audiblesUrl: " + audiblesFeed.getUrl());
        audiblesFeed.startFeed();
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "update()");

        // Only the first item of a load is kept; an empty load stores nothing, and
        // onAudiblesLoaded later marks that entity null.
        if (audiblesFeed.allAudibles != null && !audiblesFeed.allAudibles.isEmpty()) {
            AudibleItem audibleItem = audiblesFeed.allAudibles.get(0);
            audibleMap.put(audibleItem.getId(), audibleItem);
        }

        // The head is removed whether or not the load produced an item. For a queue A, B, C this
        // runs three times: store A and start B, store B and start C, store C and finish.
        entityMetadataList.remove(0);

        if (!entityMetadataList.isEmpty()) {
            startAudiblesFeed(entityMetadataList.get(0));
        } else {
            Log.d(TAG, "Loaded all audibles...");
            audiblesFeed.deleteObserver(this);
            onAudiblesLoaded();
        }
    }

    /**
     * Called when the metadata for subscriptions has been updated.
     */
    private void onAudiblesLoaded() {
        Log.d(TAG, "onAudiblesLoaded()");

        if (subscriptionsDataItem != null && subscriptionsDataItem.data != null) {
            for (Subscription subscription: subscriptionsDataItem.data) {
                if (subscription.isAudible() && subscription.entityMetadata != null &&
                        subscription.entityMetadata.size() > 0) {
                    Subscription.EntityMetadata entityMetadata =
                            subscription.entityMetadata.get(0);
                    // This changes the metadata objects inside the item given to loadAudibles, so
                    // observers receive that same object, now filled in.
                    entityMetadata.data = audibleMap.get(entityMetadata.entityId);
                    if (entityMetadata.data != null) {
                        Log.d(TAG, "audible: " + entityMetadata.data);
                    } else {
                        // A null entry records an id that loaded nothing; containsKey then returns
                        // true, so later loadAudibles calls do not request it again.
                        audibleMap.put(entityMetadata.entityId, null);
                    }
                }
            }
        }

        setChanged();
        notifyObservers(subscriptionsDataItem);
    }

}
