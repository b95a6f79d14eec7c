/*
 * Captures Map<String, String> as a type Gson can deserialise into.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
    public StringMapTypeToken() {}
}
