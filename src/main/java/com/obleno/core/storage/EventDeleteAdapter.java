/*
 * A Room adapter that deletes one events row by id. Only the EventModel's id is bound to the
 * single placeholder, so the other fields of the model have no effect on which row goes.
 */
package com.obleno.core.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obleno.core.podcast.internal.rad.db.EventModel;

public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        supportSQLiteStatement.bindLong(1, ((EventModel) entity).id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `events` WHERE `id` = ?";
    }

    public EventDeleteAdapter(RoomDatabase database) {
        super(database);
    }
}
