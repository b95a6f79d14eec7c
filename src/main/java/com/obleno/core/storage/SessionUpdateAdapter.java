/*
 * A Room update adapter that rewrites the sessionId, timestamp and lastread of a sessions row
 * found by podcastUrl. UPDATE OR ABORT fails the statement on a constraint conflict rather than
 * replacing or skipping the row.
 */
package com.obleno.core.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

public final class SessionUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        SessionModel sessionModel = (SessionModel) entity;
        String podcastUrl = sessionModel.podcastUrl;
        if (podcastUrl == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, podcastUrl);
        }
        String sessionId = sessionModel.sessionId;
        if (sessionId == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, sessionId);
        }
        supportSQLiteStatement.bindLong(3, sessionModel.timestamp);
        supportSQLiteStatement.bindLong(4, sessionModel.lastread);
        // The WHERE value comes from the same podcastUrl field as the SET value at index 1, so
        // this adapter can never change a row's podcastUrl; moving a session to a new URL takes a
        // delete and an insert.
        String wherePodcastUrl = sessionModel.podcastUrl;
        // A null podcastUrl binds NULL here, which matches no row, so the update changes nothing.
        if (wherePodcastUrl == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, wherePodcastUrl);
        }
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `sessions` SET `podcastUrl` = ?,`sessionId` = ?,`timestamp` = ?,`lastread` = ? WHERE `podcastUrl` = ?";
    }

    public SessionUpdateAdapter(RoomDatabase database) {
        super(database);
    }
}
