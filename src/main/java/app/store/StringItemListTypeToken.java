/*
 * Captures List<String> as a type Gson can deserialise into.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringItemListTypeToken extends TypeToken<List<String>> {
    public StringItemListTypeToken() {}
}
