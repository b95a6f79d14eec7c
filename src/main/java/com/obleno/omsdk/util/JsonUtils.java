package com.obleno.omsdk.util;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Two states are the same when both are absent or both serialise to the same text.
     */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
