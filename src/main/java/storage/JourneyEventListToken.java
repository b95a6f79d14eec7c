/*
 * Captures List<JourneyEvent> as a full generic type so Gson can write journey events as JSON.
 */
package storage;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class JourneyEventListToken extends TypeToken<List<JourneyEvent>> {
    public JourneyEventListToken() {}
}
