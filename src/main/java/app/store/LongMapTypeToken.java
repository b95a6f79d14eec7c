/*
 * Captures Map<String, Long> as a type Gson can deserialise into.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class LongMapTypeToken extends TypeToken<Map<String, Long>> {
    public LongMapTypeToken() {}
}
