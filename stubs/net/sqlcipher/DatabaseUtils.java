// Stand-in for net.sqlcipher.DatabaseUtils (SQLCipher): the counting helpers over the platform database.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return longForQuery(db, "select count(*) from " + table, null);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] args) {
        try (android.database.Cursor cursor = db.rawQuery(query, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
