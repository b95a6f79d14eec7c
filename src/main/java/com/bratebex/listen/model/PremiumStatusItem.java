package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

/**
 * Subscription state as sent by the server; the helpers compare state against fixed lowercase
 * strings, so case matters.
 */
public class PremiumStatusItem {

    @SerializedName("state")
    public String state;
    /**
     * A missing key reads as false.
     */
    @SerializedName("trial_used")
    public boolean trialUsed;
    @SerializedName("payment_source")
    public String paymentSource;
    @SerializedName("expires_at")
    public String expiresAt;

    @Override
    public String toString() {
        return "PremiumStatusItem{" +
                "state=" + state +
                ", trialUsed=" + trialUsed +
                ", paymentSource=" + paymentSource +
                ", expiresAt=" + expiresAt +
                '}';
    }

    // If true, premium status is either active, trial or cancelled
    public boolean isPremium(){
        // Cancelled still counts as premium, presumably until expiry; any other or null state
        // returns false.
        return (state != null && (state.equals("active") || state.equals("trial") || state.equals("cancelled")));
    }

    // If true, premium status is unknown, in a trial, or inactive with no payment source and no expiry
    public boolean isTrial(){
        // Null state counts as trial, so an item with no state is treated as trial-eligible, not
        // as premium.
        return (state == null ||
                state.equals("trial") ||
                (state.equals("inactive") && paymentSource == null && expiresAt == null));
    }

    // If true, premium status trial already used and is now inactive
    public boolean isLapsed(){
        Log.d("IMD", "isLapsed()");
        Log.d("IMD", "state: " + state);
        Log.d("IMD", "trialUsed: " + trialUsed);
        Log.d("IMD", "lapsed: " + (state != null && state.equals("inactive") && trialUsed));

        // Lapsed needs both an inactive state and a used trial; an inactive user who never
        // trialled is not lapsed.
        return (state != null && state.equals("inactive") && trialUsed);
    }
}
