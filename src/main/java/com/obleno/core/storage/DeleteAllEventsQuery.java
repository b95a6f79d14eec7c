/*
 * A reusable Room statement that deletes every row of the events table; the always-true WHERE 1
 * matches each row.
 */
package com.obleno.core.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllEventsQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM events WHERE 1";
    }

    public DeleteAllEventsQuery(RoomDatabase database) {
        super(database);
    }
}
