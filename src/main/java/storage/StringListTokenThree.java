/*
 * Subclasses TypeToken so Gson can recover the full List<String> type.
 */
package storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTokenThree extends TypeToken<List<String>> {
    public StringListTokenThree() {}
}
