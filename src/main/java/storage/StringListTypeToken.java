package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Carries the generic type List<String> so Gson can keep the element type at runtime.
 * Captures List<String> at runtime so Gson can deserialize generic string lists.
 */
class StringListTypeToken extends TypeToken<List<String>> {
    public StringListTypeToken() {}
}
