/*
 * A Room insertion adapter that writes a SessionModel's podcastUrl, sessionId, timestamp and
 * lastread into sessions, with NULL for null strings. INSERT OR REPLACE deletes any existing row
 * that conflicts on a unique or primary key and stores the new one, so inserting an existing
 * session overwrites it.
 */
package com.obleno.core.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

public final class SessionInsertAdapter extends EntityInsertionAdapter {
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
    }

    @Override
    public final String createQuery() {
        // The placeholders follow the column list, and bind indices 1 to 4 must keep the same
        // order.
        return "INSERT OR REPLACE INTO `sessions` (`podcastUrl`,`sessionId`,`timestamp`,`lastread`) VALUES (?,?,?,?)";
    }

    public SessionInsertAdapter(RoomDatabase database) {
        super(database);
    }
}
