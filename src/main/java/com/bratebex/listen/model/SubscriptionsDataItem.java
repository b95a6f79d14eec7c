package com.bratebex.listen.model;

import java.util.ArrayList;

/**
 *
 *  Used in SubscriptionsFeed, as '.data' of this class
 *
 */
class SubscriptionsDataItem {

    /**
     * Matches the top-level "data" array of the response.
     */
    public ArrayList<Subscription> data;
}
