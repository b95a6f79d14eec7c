/*
 * A Room update adapter that rewrites all eight columns of one events row from an EventModel,
 * matched by id. Unlike insert, the id is bound as-is with no nullif. UPDATE OR ABORT stops the
 * statement with an error on a constraint conflict instead of skipping it.
 */
package com.obleno.core.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;

public final class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        EventModel eventModel = (EventModel) entity;
        // The same id fills both SET id and the WHERE clause at index 9, so the row's key stays
        // unchanged.
        supportSQLiteStatement.bindLong(1, eventModel.id);
        // Null string fields are written as SQL NULL, so a null in the model clears the stored
        // column rather than leaving it as it was.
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
        supportSQLiteStatement.bindLong(8, eventModel.lockedTimestamp);
        // A model whose id matches no row updates nothing and raises no error.
        supportSQLiteStatement.bindLong(9, eventModel.id);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `events` SET `id` = ?,`sessionId` = ?,`trackingUrl` = ?,`eventTime` = ?,`triggerTimestamp` = ?,`topLevelParams` = ?,`customParams` = ?,`lockedTimestamp` = ? WHERE `id` = ?";
    }

    public EventUpdateAdapter(RoomDatabase database) {
        super(database);
    }
}
