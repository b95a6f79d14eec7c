package com.obleno.omsdk.state;

import com.obleno.omsdk.tasks.JsonHolder;

import org.json.JSONObject;

/**
 * Holds the current state JSON and the last state saved by a SaveTask.
 */
public final class StateTracker implements JsonHolder {
    public JSONObject lastState;
    private JSONObject json = new JSONObject();

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void setJson(JSONObject newJson) {
        json = newJson;
    }
}
