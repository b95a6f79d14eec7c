/*
 * Task base that carries a JSON payload, a timestamp and its own set of target session ids.
 */
package com.obleno.omsdk.tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class JsonTask extends BaseTask {
    public final HashSet ids;
    public final JSONObject json;
    public final long timestamp;

    public JsonTask(JsonHolder h, HashSet<String> ids, JSONObject json, long timestamp) {
        super(h);
        // The set is copied, so later changes to the caller's set do not change which sessions
        // this task reaches.
        this.ids = new HashSet<>(ids);
        this.json = json;
        this.timestamp = timestamp;
    }
}
