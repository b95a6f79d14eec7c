/*
 * Keeps one shared MigrationPromoItem and decides whether to show the promo, and in what form.
 * init creates an empty item, and the set and add methods then fill it; each of them except
 * setStatus does nothing while no item exists. showDialog returns NONE unless the title is
 * non-empty, the stored app-start count passes the frequency check and one of the user's
 * SerendipityManager segments is listed in segmentsOn. When all three hold, a hero image URL
 * starting with "http" selects FULL_SCREEN and anything else selects DRAWER.
 */
package com.bratebex.listen.model.migration;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.SerendipityManager;

import java.util.ArrayList;

/**
 * Holds the migration promo data and decides how to show the promo (full screen or drawer)
 */
public class MigrationPromoManager {

    /**
     * NONE means no promo; DRAWER and FULL_SCREEN are the two forms chosen by getType.
     */
    public enum PromotionType {
        DRAWER,
        FULL_SCREEN,
        NONE
    }

    // Tag
    private static final String TAG = "MigrationPromoManager";

    // Singleton instance
    private static MigrationPromoManager instance = null;

    // Migration item
    private MigrationPromoItem migrationItem = null;

    // Singleton private constructor
    private MigrationPromoManager() {}

    // Get instance
    public static MigrationPromoManager getInstance() {
        // The first call creates the instance and later calls return that same object, so every
        // caller sees the same item.
        if (instance == null) {
            instance = new MigrationPromoManager();
        }

        return instance;
    }

    // Init manager
    public void init() {
        // Replaces any existing item with an empty one, discarding values set earlier.
        Log.d(TAG, "init()");

        // Create the migration item
        migrationItem = new MigrationPromoItem();
    }

    // Get migration item
    public MigrationPromoItem getItem() {
        return migrationItem;
    }

    // Dev mock data
    void setMockData() {
        migrationItem = new MigrationPromoItem();
        migrationItem.title = "Brand new app for you";
        migrationItem.description = "To continue listening to great music, you will soon need to get the [Destination App] from the Play Store";
        migrationItem.heroImageUrl = "http://assets.example/startup/testing/promo_hero.png";
        migrationItem.promoUrl = "https://play.google.com/store/apps/details?id=com.android.abr&hl=en_GB&gl=US";
        migrationItem.promoButtonText = "Check it out";
        migrationItem.cancelButtonText = "Remind me later";
    }

    public void setStatus(String status) {
        Log.d(TAG, "setStatus()");

        // Only this null check guards this setter, so init must already have run. Any value other
        // than "skip", compared ignoring case, becomes STATUS_ON: "SKIP" gives STATUS_SKIP and
        // "off" gives STATUS_ON. showDialog never reads status.
        if (status != null) {
            Log.d(TAG, "status: " + status);

            // Set the status
            migrationItem.status = (status.equalsIgnoreCase("skip")) ? MigrationStatus.STATUS_SKIP : MigrationStatus.STATUS_ON;
            Log.d(TAG, "migration.status: " + migrationItem.status.name());
        }
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle()");

        if (migrationItem != null) {
            Log.d(TAG, "title: " + title);

            migrationItem.title = title;
        }
    }

    public void setDescription(String description) {
        Log.d(TAG, "setDescription()");

        if (migrationItem != null) {
            Log.d(TAG, "description: " + description);

            migrationItem.description = description;
        }
    }

    public void setIconImageUrl(String iconImageUrl) {
        Log.d(TAG, "setIconImageUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "iconImageUrl: " + iconImageUrl);

            migrationItem.iconImageUrl = iconImageUrl;
        }
    }

    public void setImageUrl(String imageUrl) {
        Log.d(TAG, "setImageUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "imageUrl: " + imageUrl);

            migrationItem.imageUrl = imageUrl;
        }
    }

    public void setHeroImageUrl(String heroImageUrl) {
        Log.d(TAG, "setHeroImageUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "heroImageUrl: " + heroImageUrl);

            migrationItem.heroImageUrl = heroImageUrl;
        }
    }

    public void setPromoUrl(String promoUrl) {
        Log.d(TAG, "setPromoUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "promoUrl: " + promoUrl);

            migrationItem.promoUrl = promoUrl;
        }
    }

    public void setPromoButtonText(String promoButtonText) {
        Log.d(TAG, "setPromoButtonText()");

        if (migrationItem != null) {
            Log.d(TAG, "promoButtonText: " + promoButtonText);

            migrationItem.promoButtonText = promoButtonText;
        }
    }

    public void setCancelButtonText(String cancelButtonText) {
        Log.d(TAG, "setCancelButtonText()");

        if (migrationItem != null) {
            Log.d(TAG, "cancelButtonText: " + cancelButtonText);

            migrationItem.cancelButtonText = cancelButtonText;
        }
    }

    public void setFrequency(String frequency) {
        Log.d(TAG, "setFrequency()");

        if (migrationItem != null) {
            Log.d(TAG, "frequency: " + frequency);

            try {
                // For null or non-numeric text the exception is caught and the previous frequency
                // stays. Zero and negative numbers are stored as given.
                migrationItem.frequency = Integer.parseInt(frequency);
            }
            catch (Exception e) {
                Log.e(TAG, "Can't parse frequency...defaulting to 1");
            }
        }
    }

    public void addSegmentOn(String segment) {
        Log.d(TAG, "addSegmentOn()");

        if (migrationItem != null) {
            Log.d(TAG, "segment: " + segment);

            // Duplicates and null are added as they are, and matching uses contains.
            migrationItem.segmentsOn.add(segment);
        }
    }

    /**
     * Example: with title "New app", frequency 2, appStarts 4, user segments ["a","b"] and
     * segmentsOn ["b"], every check passes and getType decides the result. If appStarts is 5, the
     * result stays NONE.
     */
    public PromotionType showDialog() {
        Log.d(TAG, "showDialog()");

        PromotionType type = PromotionType.NONE;

        Log.d(TAG, "migrationItem: " + migrationItem);

        if (isValid()) {
            // Check frequency
            if (checkFrequency()) {
                // Get segments
                ArrayList<String> segments = SerendipityManager.getInstance().getSegments();
                Log.d(TAG, "segments: " + segments);

                if (segments != null && !segments.isEmpty()) {
                    // Check if the user is in the 'on' segment
                    boolean segmentOn = checkSegments(segments);

                    // Get the type of migration (or none)
                    if (segmentOn) {
                        type = getType();
                    }
                }
            }
        }

        Log.d(TAG, "type: " + type.name());

        return type;
    }

    // Check frequency against the global app starts count
    private boolean checkFrequency() {
        Log.d(TAG, "checkFrequency()");

        // A missing "appStarts" setting counts as 1, so only frequency 1 or -1 passes on a first
        // start.
        int appStarts = 1;
        if (ListenMainApplication.getInstance().settings.contains("appStarts")) {
            appStarts = ListenMainApplication.getInstance().settings.getInt("appStarts");
        }
        Log.d(TAG, "appStarts: " + appStarts);
        // Returning early here avoids the ArithmeticException that a modulo by zero would throw.
        if (migrationItem.frequency == 0) {
            Log.d(TAG, "checkFrequency: false");
            return false;
        }
        Log.d(TAG, "checkFrequency: " + (appStarts % migrationItem.frequency == 0));

        // Shows on every frequency-th start, for example frequency 3 passes on starts 3, 6 and 9.
        // A frequency of 0 never passes, and a negative one behaves like its
        // absolute value.
        return appStarts % migrationItem.frequency == 0;
    }

    // Get the type of migration (FULL SCREEN or DRAWER)
    private PromotionType getType() {
        // Reached only from showDialog, after the title, frequency and segment checks have passed.
        if (isFullScreen()) {
            return PromotionType.FULL_SCREEN;
        }

        else {
            return PromotionType.DRAWER;
        }
    }

    // Check if segments must match those in the "on" migration segments
    private boolean checkSegments(ArrayList<String> segments) {
        Log.d(TAG, "checkSegments()");
        Log.d(TAG, "segments: " + segments);
        Log.d(TAG, "segmentsOn: " + migrationItem.segmentsOn);

        // The first matching segment returns true. Comparison uses String.equals, so "Gold" and
        // "gold" do not match.
        for (String segment : segments) {
            // If user segment is in the migration "on" segment
            if (migrationItem.segmentsOn.contains(segment)) {
                Log.d(TAG, "Found the 'on' segment in the list [" + segment + "]");
                return true;
            }
        }

        Log.d(TAG, "Not found the 'on' segment in the list");
        return false;
    }

    /**
     * Only the title is checked, so an item with no URLs or button text still counts as valid.
     */
    private boolean isValid() {
        return migrationItem != null &&
                migrationItem.title != null &&
                !migrationItem.title.isEmpty();
    }

    public boolean isFullScreen() {
        return migrationItem != null && migrationItem.heroImageUrl != null && migrationItem.heroImageUrl.startsWith("http");
    }

}
