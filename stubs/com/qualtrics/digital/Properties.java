// Stand-in for the Qualtrics survey SDK (not served by the registry): the properties targeting reads.
package com.qualtrics.digital;

import java.util.HashMap;
import java.util.Map;

public class Properties {

    final Map<String, Object> values = new HashMap<>();

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setNumber(String key, double value) {
        values.put(key, value);
    }
}
