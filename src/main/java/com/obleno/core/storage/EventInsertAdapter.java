/*
 * A Room insertion adapter for EventModel rows in events. bind fills the eight placeholders in
 * column order and writes SQL NULL for any null string field. INSERT OR IGNORE skips a row that
 * would break a constraint instead of throwing.
 */
package com.obleno.core.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;

public final class EventInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        EventModel eventModel = (EventModel) entity;
        // The query wraps this value in nullif(?, 0), so an id of 0 is stored as NULL and the
        // database may assign the key. A nonzero id is used as given, and if it is already taken
        // the row is silently ignored.
        supportSQLiteStatement.bindLong(1, eventModel.id);
        String sessionId = eventModel.sessionId;
        if (sessionId == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, sessionId);
        }
        String trackingUrl = eventModel.trackingUrl;
        if (trackingUrl == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, trackingUrl);
        }
        String eventTime = eventModel.eventTime;
        if (eventTime == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, eventTime);
        }
        supportSQLiteStatement.bindLong(5, eventModel.triggerTimestamp);
        String topLevelParams = eventModel.topLevelParams;
        if (topLevelParams == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, topLevelParams);
        }
        String customParams = eventModel.customParams;
        if (customParams == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, customParams);
        }
        // lockedTimestamp is stored as given; UnlockEventsQuery later resets positive values to 0.
        supportSQLiteStatement.bindLong(8, eventModel.lockedTimestamp);
    }

    @Override
    public final String createQuery() {
        // The placeholder order here must match bind indices 1 to 8 above.
        return "INSERT OR IGNORE INTO `events` (`id`,`sessionId`,`trackingUrl`,`eventTime`,`triggerTimestamp`,`topLevelParams`,`customParams`,`lockedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    public EventInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
