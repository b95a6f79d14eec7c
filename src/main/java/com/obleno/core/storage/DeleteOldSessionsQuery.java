/*
 * A reusable Room delete of sessions whose lastread plus the first argument is under the second.
 * With 100 and 500, a lastread of 300 is removed, because 400 < 500.
 */
package com.obleno.core.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteOldSessionsQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM sessions WHERE lastread+? < ?";
    }

    public DeleteOldSessionsQuery(RoomDatabase database) {
        super(database);
    }
}
