package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<String> at runtime so Gson can deserialize generic string lists.
 */
class StringListTypeToken extends TypeToken<List<String>> {
    public StringListTypeToken() {}
}
