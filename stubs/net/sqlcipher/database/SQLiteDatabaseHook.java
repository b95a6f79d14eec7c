// Stand-in for net.sqlcipher.database.SQLiteDatabaseHook (SQLCipher): called around keying a database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
