/*
 * Holds one JSONObject that tasks read and replace.
 */
package com.obleno.omsdk.tasks;

import org.json.JSONObject;

public interface JsonHolder {
    JSONObject getJson();

    void setJson(JSONObject newJson);
}
