/*
 * Downloads the premium offer configuration as one JSON object, decodes it into a PremiumInfoItem,
 * and exposes screen-ready pieces of it. parseData stores the item and notifies observers with it,
 * or with the exception if decoding fails, and the getters then read the stored item. Every getter
 * checks for a missing item, and the string getters return null for both missing and empty values,
 * so callers need only test for null.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.Gson;
import com.renvolia.framework.model.okhttp3.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PremiumInfoFeed extends Feed {

    private static final String TAG = "PremiumInfoFeed";

    private Gson gson;

    /**
     * Last decoded item: null until a parse succeeds and left unchanged when a parse throws. Gson
     * returns null for an empty body, so a parse that does not throw can still set it back to
     * null.
     */
    private PremiumInfoItem premiumInfoItem;

    public PremiumInfoFeed(){
        gson = new Gson();
    }

    @Override
    public void parseData(InputStream inputStream) {
        Log.d(TAG, "parseData())");

        // Any Exception is caught here, not just JSON syntax errors, so read failures raised
        // through Gson also reach observers as the notification argument.
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            premiumInfoItem = gson.fromJson(rd, PremiumInfoItem.class);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            setChanged();
            notifyObservers(e);
            return;
        }

        Log.d(TAG, "premiumInfoItem: " + premiumInfoItem);

        // Observers receive the item itself, which may be null as noted on the field.
        setChanged();
        notifyObservers(premiumInfoItem);
    }

    // Return whole item
    public PremiumInfoItem getPremiumInfoItem(){
        // Returns the stored reference, reflecting the latest parse that did not throw.
        return premiumInfoItem;
    }

    // Return list of premium benefits for conversion
    public List<PremiumBenefitItem> getPremiumBenefits(){
        // Builds a new list on every call, so changes to it do not affect the feed; it is empty
        // when no item is stored.
        List<PremiumBenefitItem> premiumBenefitsList = new ArrayList<>();

        // add each premium content benefit
        if (premiumInfoItem != null) {

            // Each of the six slots is added only if its title is non-empty, and slot order is
            // kept: with titles in slots 1 and 3 and slot 2 empty, the list holds two items, slot
            // 1 then slot 3. Description and icon URL are copied as they are, even when null or
            // empty.
            if (premiumInfoItem.premiumConversionBenefit1Title != null && !premiumInfoItem.premiumConversionBenefit1Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit1Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit1Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit1ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }

            if (premiumInfoItem.premiumConversionBenefit2Title != null && !premiumInfoItem.premiumConversionBenefit2Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit2Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit2Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit2ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }

            if (premiumInfoItem.premiumConversionBenefit3Title != null && !premiumInfoItem.premiumConversionBenefit3Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit3Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit3Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit3ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }

            if (premiumInfoItem.premiumConversionBenefit4Title != null && !premiumInfoItem.premiumConversionBenefit4Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit4Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit4Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit4ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }

            if (premiumInfoItem.premiumConversionBenefit5Title != null && !premiumInfoItem.premiumConversionBenefit5Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit5Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit5Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit5ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }

            if (premiumInfoItem.premiumConversionBenefit6Title != null && !premiumInfoItem.premiumConversionBenefit6Title.isEmpty()) {
                PremiumBenefitItem premiumBenefitItem = new PremiumBenefitItem();
                premiumBenefitItem.setTitle(premiumInfoItem.premiumConversionBenefit6Title);
                premiumBenefitItem.setDescription(premiumInfoItem.premiumConversionBenefit6Description);
                premiumBenefitItem.setIconUrl(premiumInfoItem.premiumConversionBenefit6ImageUrl);
                premiumBenefitsList.add(premiumBenefitItem);
            }
        }

        return premiumBenefitsList;
    }

    // Return hero image
    public String getPremiumBenefitHeaderImageUrl(){
        // Only a URL beginning with http is returned, which also admits https; a relative path or
        // empty string yields null.
        if (premiumInfoItem != null && premiumInfoItem.premiumConversionHeroImageUrl != null && premiumInfoItem.premiumConversionHeroImageUrl.startsWith("http")) {
            return premiumInfoItem.premiumConversionHeroImageUrl;
        }
        return null;
    }

    // Return premium benefit title
    public String getPremiumBenefitHeaderTitle(){
        // An empty title becomes null, so one null check decides whether to show the header.
        if (premiumInfoItem != null && premiumInfoItem.premiumConversionTitle != null && !premiumInfoItem.premiumConversionTitle.isEmpty()) {
            return premiumInfoItem.premiumConversionTitle;
        }
        return null;
    }

    public String getPremiumConfirmationTitle(){
        if (premiumInfoItem != null && premiumInfoItem.premiumConfirmationTitle != null && !premiumInfoItem.premiumConfirmationTitle.isEmpty()) {
            return premiumInfoItem.premiumConfirmationTitle;
        }
        return null;
    }

    public String getPremiumConfirmationDescription(){
        if (premiumInfoItem != null && premiumInfoItem.premiumConfirmationDescription != null && !premiumInfoItem.premiumConfirmationDescription.isEmpty()) {
            return premiumInfoItem.premiumConfirmationDescription;
        }
        return null;
    }

    public String getPremiumConfirmationButtonText(){
        if (premiumInfoItem != null && premiumInfoItem.premiumConfirmationButtonText != null && !premiumInfoItem.premiumConfirmationButtonText.isEmpty()) {
            return premiumInfoItem.premiumConfirmationButtonText;
        }
        return null;
    }

}
