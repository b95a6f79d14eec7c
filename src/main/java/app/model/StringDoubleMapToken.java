/*
 * Captures the generic type Map<String, Double> so Gson can deserialize into it.
 */
package app.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringDoubleMapToken extends TypeToken<Map<String, Double>> {
    public StringDoubleMapToken() {}
}
