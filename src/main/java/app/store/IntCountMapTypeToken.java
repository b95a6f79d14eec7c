/*
 * Captures Map<String, Integer> as a type Gson can deserialise into.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class IntCountMapTypeToken extends TypeToken<Map<String, Integer>> {
    public IntCountMapTypeToken() {}
}
