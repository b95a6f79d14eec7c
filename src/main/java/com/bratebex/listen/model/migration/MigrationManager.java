package com.bratebex.listen.model.migration;

import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.utils.APIManager;
import com.bratebex.listen.utils.SerendipityManager;

import java.util.ArrayList;

/**
 * Holds the migration data and decides whether the migration screen should be hidden or not
 */
public class MigrationManager {

    // Tag
    private static final String TAG = "MigrationManager";

    // Singleton instance
    private static MigrationManager instance = null;

    // Migration item
    private MigrationItem migrationItem = null;

    // Migration state
    private boolean skipping = false;

    // Singleton private constructor
    private MigrationManager() {}

    // Get instance
    public static MigrationManager getInstance() {
        if (instance == null) {
            instance = new MigrationManager();
        }

        return instance;
    }

    // Init manager
    public void init() {
        Log.d(TAG, "init()");

        // Create the migration item
        migrationItem = new MigrationItem();
    }

    // Should the migration screen be hidden or not?
    public boolean isOff() {
        Log.d(TAG, "isOff()");
        Log.d(TAG, "migrationItem: " + migrationItem);

        // Get segments
        ArrayList<String> segments = SerendipityManager.getInstance().getSegments();
        Log.d(TAG, "segments: " + segments);

        // Check the forced migration flag
        String migrationForce = ListenMainApplication.getInstance().globalConfigFeed.getValue(APIManager.getBaseAppId(), "migrationForce");
        Log.d(TAG, "migrationForce: " + migrationForce);

        // An item with no title counts as unconfigured: the screen stays hidden even when
        // migrationForce is "true".
        if (isValid()) {
            // Check is the migration flag is true (then skip any other check)
            if (migrationForce != null && migrationForce.equalsIgnoreCase("true")) {
                return false;
            }

            // Check if the migration status is 'off'
            else if (migrationItem.status == MigrationStatus.STATUS_OFF) {
                return true;
            }

            // Check if the segments are not valid
            else if (segments == null || segments.isEmpty()) {
                return true;
            }

            else {
                // Check if the user is in the 'on' segment
                boolean segmentOn = checkSegmentsOn(segments);

                // Check if the user is in the 'skip' segment (only when not already in the 'on' segment)
                boolean segmentSkip = !segmentOn && checkSegmentsSkip(segments);

                return !segmentOn && !segmentSkip;
            }
        }

        else {
            return true;
        }
    }

    // Can the migration be skipped or not
    public boolean canSkip() {
        Log.d(TAG, "canSkip()");
        Log.d(TAG, "migrationItem: " + migrationItem);

        // Check the forced migration flag
        String migrationForce = ListenMainApplication.getInstance().globalConfigFeed.getValue(APIManager.getBaseAppId(), "migrationForce");
        Log.d(TAG, "migrationForce: " + migrationForce);

        // If config forces migration, skipping is not allowed
        if (migrationForce != null && migrationForce.equalsIgnoreCase("true")) {
            return false;
        }

        else if (isValid()) {
            // Get segments
            ArrayList<String> segments = SerendipityManager.getInstance().getSegments();
            Log.d(TAG, "segments: " + segments);

            // If segments are valid
            if (segments != null && !segments.isEmpty()) {
                // Check if the user is in the 'skip' segment
                boolean segmentSkip = checkSegmentsSkip(segments);

                // If is in the 'skip' segment, then allow skipping
                if (segmentSkip) {
                    return true;
                }
            }

            // If there are no segments, then allow skipping only if "skip" is the default behaviour
            else if (migrationItem.status == MigrationStatus.STATUS_SKIP) {
                return true;
            }
        }

        // Otherwise do not allow skipping
        return false;
    }

    // Is skipping...
    public boolean isSkipping() {
        return skipping;
    }

    // Set state of skipping
    public void setSkipping(boolean skipping) {
        this.skipping = skipping;
    }

    // Get migration item
    public MigrationItem getMigrationItem() {
        return migrationItem;
    }

    // Get destination url
    public String getMigrationUrl() {
        // Throws if init() or setMockData() has not run yet, since migrationItem is still null.
        return migrationItem.playStoreUrl;
    }

    // Dev mock data
    void setMockData() {
        migrationItem = new MigrationItem();
        migrationItem.status = MigrationStatus.STATUS_OFF;
        migrationItem.title = "We're moving!";
        migrationItem.description = "To continue listening to great music, you will soon need to get the [Destination App] from the Play Store";
        migrationItem.appName = "Example Station";
        migrationItem.appPublisher = "Example Publisher";
        migrationItem.appIconUrl = "http://assets.example/startup/testing/launcher.png";
        migrationItem.playStoreUrl = "https://play.google.com/store/apps/details?id=com.android.abr&hl=en_GB&gl=US";
        migrationItem.playStoreButtonText = "Download on Play Store";
    }

    /**
     * Unlike the other setters, this does not check migrationItem, so calling it before init()
     * throws. Any non-null value other than "skip" (any case) means STATUS_ON. A null value leaves
     * the status unchanged, so it cannot switch the migration back off.
     */
    public void setStatus(String status) {
        Log.d(TAG, "setStatus()");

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

    public void setAppName(String appName) {
        Log.d(TAG, "setAppName()");

        if (migrationItem != null) {
            Log.d(TAG, "appName: " + appName);

            migrationItem.appName = appName;
        }
    }

    public void setAppPublisher(String appPublisher) {
        Log.d(TAG, "setAppPublisher()");

        if (migrationItem != null) {
            Log.d(TAG, "appPublisher: " + appPublisher);

            migrationItem.appPublisher = appPublisher;
        }
    }

    public void setAppIconUrl(String appIconUrl) {
        Log.d(TAG, "setAppIconUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "appIconUrl: " + appIconUrl);

            migrationItem.appIconUrl = appIconUrl;
        }
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        Log.d(TAG, "setPlayStoreUrl()");

        if (migrationItem != null) {
            Log.d(TAG, "playStoreUrl: " + playStoreUrl);

            migrationItem.playStoreUrl = playStoreUrl;
        }
    }

    public void setPlayStoreButtonText(String playStoreButtonText) {
        Log.d(TAG, "setPlayStoreButtonText()");

        if (migrationItem != null) {
            Log.d(TAG, "playStoreButtonText: " + playStoreButtonText);

            migrationItem.playStoreButtonText = playStoreButtonText;
        }
    }

    public void addSegmentOn(String segment) {
        Log.d(TAG, "addSegmentOn()");

        if (migrationItem != null) {
            Log.d(TAG, "segment: " + segment);

            // Duplicates and nulls are kept; matching only uses contains(), so a duplicate entry
            // has no effect.
            migrationItem.segmentsOn.add(segment);
        }
    }

    public void addSegmentSkip(String segment) {
        Log.d(TAG, "addSegmentSkip()");

        if (migrationItem != null) {
            Log.d(TAG, "segment: " + segment);

            migrationItem.segmentsSkip.add(segment);
        }
    }

    // Check if segments must match those in the "on" migration segments
    private boolean checkSegmentsOn(ArrayList<String> segments) {
        Log.d(TAG, "checkSegmentsOn()");
        Log.d(TAG, "segments: " + segments);

        // An item without a title matches nothing, even if segments were added.
        if (isValid()) {
            Log.d(TAG, "segmentsOn: " + migrationItem.segmentsOn);

            for (String segment : segments) {
                // If user segment is in the migration "on" segment
                if (migrationItem.segmentsOn.contains(segment)) {
                    Log.d(TAG, "Found the 'on' segment in the list [" + segment + "]");
                    return true;
                }
            }
        }

        Log.d(TAG, "Not found the 'on' segment in the list");
        return false;
    }

    // Check if segments must match those in the "skip" migration segments
    private boolean checkSegmentsSkip(ArrayList<String> segments) {
        Log.d(TAG, "checkSegmentsSkip()");
        Log.d(TAG, "segments: " + segments);

        if (isValid()) {
            Log.d(TAG, "segmentsSkip: " + migrationItem.segmentsSkip);

            for (String segment : segments) {
                // If user segment is in the migration "skip" segment
                if (migrationItem.segmentsSkip.contains(segment)) {
                    Log.d(TAG, "Found the 'skip' segment in the list [" + segment + "]");
                    return true;
                }
            }
        }

        Log.d(TAG, "Not found the 'skip' segment in the list");
        return false;
    }

    /**
     * A non-empty title is the only thing that marks the item as configured. No URL or status is
     * needed.
     */
    private boolean isValid() {
        return migrationItem != null &&
                migrationItem.title != null &&
                !migrationItem.title.isEmpty();
    }

}
