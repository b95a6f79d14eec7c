/*
 * Captures List<JourneyEvent> as a full generic type so Gson can rebuild stored journey events.
 */
package storage;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class JourneyEventListReadToken extends TypeToken<List<JourneyEvent>> {
    public JourneyEventListReadToken() {}
}
