/*
 * A data-access contract for the events and sessions tables: single-entity insert, update and
 * delete, bulk and age-based deletes, lookups by tracking URL or podcast URL, and event unlocking.
 */
package com.obleno.core.storage;

import com.obleno.core.podcast.internal.rad.db.EventModel;
import com.obleno.core.podcast.internal.rad.db.SessionModel;

import java.util.List;

public interface RadDao {
    void delete(EventModel eventModel);

    void delete(SessionModel sessionModel);

    void deleteAllEvents();

    void deleteAllSessions();

    void deleteEventsFromList(List<Integer> list);

    /**
     * The argument order maxAge, now matches DeleteOldEventsQuery's placeholders in
     * triggerTimestamp+? < ?. For example, 60 and 1000 would drop events triggered before 940.
     */
    void deleteOlderEvents(long maxAge, long now);

    void deleteOlderSessions(long maxAge, long now);

    List<EventModel> fetchEventsByTrackingUrl(String trackingUrl, final int limit);

    SessionModel findSession(final String podcastUrl);

    List<EventModel> getAllEvents();

    List<SessionModel> getAllSessions();

    List<String> getTrackingUrls();

    void insert(EventModel eventModel);

    void insert(SessionModel model);

    void unlockEvents();

    void update(EventModel eventModel);

    void update(SessionModel sessionModel);
}
