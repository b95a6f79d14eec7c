/*
 * A reusable Room statement that sets lockedTimestamp to 0 on every events row where it is
 * positive; rows already at 0 or negative are untouched.
 */
package com.obleno.core.storage;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UnlockEventsQuery extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "UPDATE events SET lockedTimestamp=0 WHERE lockedTimestamp>0";
    }

    public UnlockEventsQuery(RoomDatabase database) {
        super(database);
    }
}
