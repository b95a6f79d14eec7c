/*
 * Fetches premium status using the application's authorization token, decodes the JSON object into
 * a PremiumStatusItem and notifies observers with it or with the parse exception.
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

public class PremiumStatusFeed extends Feed {

    private static final String TAG = "PremiumStatusFeed";

    private Gson gson;

    private PremiumStatusItem premiumStatusItem;

    public PremiumStatusFeed(){
        gson = new Gson();
    }

    /**
     * Runs before every fetch: the header is replaced when a token exists and removed when it does
     * not, so a token cleared since the last fetch is not sent again. The header is settled before
     * delegating to super.startFeed.
     */
    @Override
    public void startFeed() {

        // add header if authorization token is available
        String authToken = ListenMainApplication.getInstance().getAuthorizationToken();
        if (authToken != null) {
            replaceHeader("Authorization", authToken);
        } else {
            removeHeader("Authorization");
        }

        super.startFeed();
    }

    @Override
    public void parseData(InputStream inputStream) {
        Log.d(TAG, "parseData())");

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            premiumStatusItem = gson.fromJson(rd, PremiumStatusItem.class);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught, and on failure premiumStatusItem keeps its
            // previous value.
            Log.e(TAG, "JsonSyntaxException: " + e.getMessage());
            setChanged();
            notifyObservers(e);
            return;
        }

        Log.d(TAG, "premiumStatusItem: " + premiumStatusItem);

        setChanged();
        notifyObservers(premiumStatusItem);
    }

    // Return whole item
    public PremiumStatusItem getPremiumStatusItem(){
        return premiumStatusItem;
    }

}
