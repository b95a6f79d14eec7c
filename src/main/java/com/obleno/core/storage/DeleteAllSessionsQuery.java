/*
 * A reusable Room statement that deletes every row of the sessions table; the always-true WHERE 1
 * matches each row.
 */
package com.obleno.core.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllSessionsQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM sessions WHERE 1";
    }

    public DeleteAllSessionsQuery(RoomDatabase database) {
        super(database);
    }
}
