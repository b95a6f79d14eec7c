// Stand-in for the Nielsen App SDK's AppSdk (not served by any reachable registry): only the
// members this project calls. An audience-measurement recorder: it keeps its config and notes each
// call as "name argument" (the last 100 are kept, readable through getEvents) and sends nothing.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {

    private static final int MAX_EVENTS = 100;

    private final JSONObject config;
    private final IAppNotifier notifier;
    private final List<String> events = new ArrayList<>();

    public AppSdk(Context context, JSONObject appSdkConfig, IAppNotifier notifier) {
        this.config = appSdkConfig;
        this.notifier = notifier;
    }

    public void play(JSONObject channelInfo) {
        record("play " + channelInfo);
    }

    public void loadMetadata(JSONObject contentMetadata) {
        record("loadMetadata " + contentMetadata);
    }

    public void setPlayheadPosition(long playheadPosition) {
        record("setPlayheadPosition " + playheadPosition);
    }

    public void stop() {
        record("stop");
    }

    public void end() {
        record("end");
    }

    /** No opt-out page is served by the stand-in. */
    public String userOptOutURLString() {
        return null;
    }

    /** The recorded calls, oldest first (at most the last 100). */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(event);
    }
}
