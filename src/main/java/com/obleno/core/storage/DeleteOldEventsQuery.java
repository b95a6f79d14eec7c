/*
 * A reusable Room delete of events whose triggerTimestamp plus the first bound value is below the
 * second. With values 50 and 200, a row triggered at 100 is removed, because 150 < 200.
 */
package com.obleno.core.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteOldEventsQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM events WHERE triggerTimestamp+? < ?";
    }

    public DeleteOldEventsQuery(RoomDatabase database) {
        super(database);
    }
}
