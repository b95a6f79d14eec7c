// Stand-in for net.sqlcipher.database.SQLiteOpenHelper (SQLCipher): opens the named database with
// the platform helper; the passphrase is accepted and not used (no encryption here), the hook is
// run around opening as SQLCipher runs it around keying.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        this.hook = hook;
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                if (SQLiteOpenHelper.this.hook != null) {
                    SQLiteOpenHelper.this.hook.preKey(wrap(db));
                }
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.db != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return opened(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return opened(helper.getReadableDatabase());
    }

    private SQLiteDatabase opened(android.database.sqlite.SQLiteDatabase db) {
        boolean fresh = current == null || current.db != db;
        SQLiteDatabase database = wrap(db);
        if (fresh && hook != null) {
            hook.postKey(database);
        }
        return database;
    }

    public synchronized void close() {
        helper.close();
    }
}
