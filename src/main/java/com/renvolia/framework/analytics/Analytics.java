/*
 * Forwards app, screen, stream, on-demand, volume, button, social and advert events to an
 * AimAnalytics instance once configuration turns it on, and leaves the other hooks empty for
 * subclasses to fill in. configureAnalytics is meant to run first: it reads the "analytics" config
 * section, swaps in an AimAnalytics built from the configured URL, sets useAimAnalytics and sends
 * the start event. Until that flag is true, each forwarding method returns without sending
 * anything. The stop methods time a session from the moment its start method recorded, and every
 * stream or on-demand event carries the current audio mode.
 */
package com.renvolia.framework.analytics;

import android.app.Activity;
import android.content.Context;

import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Analytics {

    public boolean useAimAnalytics = false;
    public boolean useWebtrendsAnalytics = false;
    /**
     * Placeholder instance that configureAnalytics replaces; nothing is sent to it while
     * useAimAnalytics is false.
     */
    public AimAnalytics aimAnalytics = new AimAnalytics();

    protected String appName;
    protected Context appContext;
    private ConfigFeed appConfig;
    private String stationName;
    /**
     * Set by sendAnalyticsStreamStart and cleared by sendAnalyticsStreamStop; null means no stream
     * is being timed.
     */
    public Date streamStartTime = null;
    public Date podcastStartTime = null;
    private String podcastType = "podcast";
    private Map<String, String> standardData = new HashMap<>();
    private boolean standardEventsEnabled = false;
    private AudioMode currentAudioMode = AudioMode.DEFAULT_MODE;

    public Analytics(Context appContext, ConfigFeed appConfig){
        this.appConfig = appConfig;
        this.appContext = appContext;
    }

    public void setAppName(String appName){
        this.appName = appName;
    }

    public void setStationName(String stationName){
        this.stationName = stationName;
    }

    public void setPodcastType(String podcastType){
        this.podcastType = podcastType;
    }

    public void setStandardEvents(boolean events){
        this.standardEventsEnabled = events;
    }

    public boolean getStandardEventsEnabled(){
        return this.standardEventsEnabled;
    }

    public void configureAnalytics() {
        Log.d("configureAnalytics()");

        try {

            String aimEnabled = appConfig.getValue("analytics", "aimAnalyticsEnabled");
            Log.d("AIM Analytics [aimAnalyticsEnabled == " + aimEnabled + "]");
            // Only a case-insensitive "true" enables the feature; a null or any other value leaves
            // the flag false and keeps the placeholder instance.
            if (aimEnabled != null && aimEnabled.equalsIgnoreCase("true")) {
                aimAnalytics = new AimAnalytics(appConfig.getValue("analytics", "aimAnalyticsUrl"), appContext);
                useAimAnalytics = true;
            }

            // Called even when the feature is disabled, because sendAnalyticsStart checks the flag
            // itself.
            sendAnalyticsStart();

        } catch (Exception e) {

            // If the config lookup or the AimAnalytics constructor throws, the error is only
            // logged and useAimAnalytics stays false.
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();

        }

    }

    /**
     * These empty hooks are overridden by subclasses that report to other services.
     */
    public void setCustomDimension(int index, String value) {
        // Do nothing on base class
    }

    public void sendAnalyticsEvent(final String category, final String action, final String label, final long value) {
        // Do nothing on base class
    }

    public void sendAnalyticsPageView(final String pageName, final String pageTitle, final HashMap<String, String> data) {
        // Do nothing on base class
    }

    public void sendAnalyticsPageView(final String pageName, final HashMap<String, String> data) {
        // Do nothing on base class
    }

    protected void sendAnalyticsStart() {

        try {

            if (useAimAnalytics) {
                // The version name is looked up for the runtime subclass, and startDispatch is
                // called only after the start event has been queued.
                aimAnalytics.appStart(Utils.getVersionName(appContext, this.getClass()), appContext.getPackageName());
                aimAnalytics.startDispatch();
            }

        } catch (Exception e) {
            // Do nothing
        }

    }

    public void sendAnalyticsStartActivity(final Activity activity) {

        try {

            if (useAimAnalytics) {
                // Uses the activity's simple class name, the same key sendAnalyticsStopActivity
                // passes to pageWillDisappear.
                aimAnalytics.pageDidAppear(activity.getClass().getSimpleName());
            }

        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

    }

    public void sendAnalyticsPauseActivity(final Activity activity) {
        // Do nothing on base class
    }

    public void sendAnalyticsStopActivity(final Activity activity) {

        try {

            if (useAimAnalytics) {
                aimAnalytics.pageWillDisappear(activity.getClass().getSimpleName());
            }

        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }

    }

    public void sendAnalyticsStop() {

        try {

            if (useAimAnalytics) {
                aimAnalytics.appStop();
            }

        } catch (Exception e) {
            // Do nothing
        }

    }

    public void sendAnalyticsSocial(final String network, final String action, final String target) {

        // Unlike the advert methods, this has no try block, so exceptions from the call reach the
        // caller.
        if (useAimAnalytics) {
            aimAnalytics.social(network, target);
        }

    }

    public void sendAnalyticsStreamStart(String streamType) {

        // Overwrites stationName, so later stream errors report this stream type.
        this.stationName = streamType;

        streamStartTime = new Date();

        if (useAimAnalytics) {
            aimAnalytics.streamStart(streamType, currentAudioMode);
        }

    }

    public void sendAnalyticsStreamStop(String streamType) {

        // A stop without a matching start, or a second stop, returns here and sends nothing.
        if (streamStartTime == null) return;

        Date endtime = new Date();
        // Integer division truncates: a start at 10:00:00.000 and a stop at 10:02:05.900 give
        // 125900 ms / 1000 = 125 seconds.
        long duration = (endtime.getTime() - streamStartTime.getTime()) / 1000;
        // Cleared before sending, so a repeated stop call does not report the same session twice.
        streamStartTime = null;

        if (useAimAnalytics) {
            aimAnalytics.streamStop(String.valueOf(duration), currentAudioMode);
        }

    }

    public void sendAnalyticsStreamError(String errorMessage) {

        if (useAimAnalytics) {
            aimAnalytics.streamError(errorMessage, this.stationName, currentAudioMode);
        }

    }

    public void sendAnalyticsOnDemandStart(String onDemandName) {

        // A second start before a stop replaces the earlier start time, so the later stop measures
        // only from the newest start.
        podcastStartTime = new Date();

        if (useAimAnalytics) {
            aimAnalytics.podcastStart(onDemandName, currentAudioMode);
        }

    }

    public void sendAnalyticsOnDemandStop(String onDemandName) {

        if (podcastStartTime == null) return;

        Date endtime = new Date();
        long duration = (endtime.getTime() - podcastStartTime.getTime()) / 1000;
        podcastStartTime = null;

        if (useAimAnalytics) {
            aimAnalytics.podcastStop(String.valueOf(duration), currentAudioMode);
        }

    }

    public void sendVolumeUp(float volume) {

        if (useAimAnalytics) {
            aimAnalytics.volumeUp(volume);
        }

    }

    public void sendVolumeDown(float volume) {

        if (useAimAnalytics) {
            aimAnalytics.volumeDown(volume);
        }

    }

    public void sendButtonPress(String button) {

        if (useAimAnalytics) {
            aimAnalytics.buttonPress(button);
        }

    }

    public void sendAnalyticsAdvertAppear(String advertAddress) {

        try {

            if (useAimAnalytics) {
                aimAnalytics.advertAppear(advertAddress);
            }

        } catch (Exception e) {
            // Do nothing
        }

    }

    public void sendAnalyticsAdvertClick(String advertAddress, String clickUrl) {

        try {

            if (useAimAnalytics) {
                aimAnalytics.advertClick(advertAddress, clickUrl);
            }

        } catch (Exception e) {
            // Do nothing
        }

    }

    /**
     * The mode is read each time an event is sent, so a change during a stream also applies to
     * that stream's stop event.
     */
    public void setCurrentAudioMode(AudioMode currentAudioMode) {
        this.currentAudioMode = currentAudioMode;
    }

    public AudioMode getCurrentAudioMode() {
        return currentAudioMode;
    }

}
