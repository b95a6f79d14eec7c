/*
 * A Room adapter that deletes a sessions row keyed by podcastUrl, binding only that field of the
 * SessionModel.
 */
package com.obleno.core.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.SessionModel;

public final class SessionDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        String podcastUrl = ((SessionModel) entity).podcastUrl;
        // A null podcastUrl binds NULL, and since podcastUrl = NULL is never true in SQL, such a
        // model deletes nothing.
        if (podcastUrl == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, podcastUrl);
        }
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `sessions` WHERE `podcastUrl` = ?";
    }

    public SessionDeleteAdapter(RoomDatabase database) {
        super(database);
    }
}
