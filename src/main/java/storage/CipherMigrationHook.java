package storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.store.FrameworkStore;
import app.util.StringUtils;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public final class CipherMigrationHook implements SQLiteDatabaseHook {

    public Context context;

    @Override
    public final void preKey(SQLiteDatabase database) {

    }

    @Override
    public final void postKey(SQLiteDatabase database) {
        String dbName;
        Cursor cursor;
        FrameworkStore store;
        Map<String, Integer> migrationMap;
        database.getPath();
        dbName = database.getPath();
        if(!StringUtils.isNotBlank(dbName))
            return;
        Uri uri = Uri.parse(dbName);
        // Only the file name becomes the map key, e.g. "event_generic.db" from a full path ending
        // in /databases/event_generic.db.
        dbName = uri.getLastPathSegment();
        if(!StringUtils.isNotBlank(dbName))
            return;
        try {
            cursor = database.rawQuery("PRAGMA cipher_migrate", new String[0]);
            if(cursor != null && cursor.moveToFirst()) {
                String migrateResult = cursor.getString(0);
                if(!cursor.isClosed())
                    cursor.close();
                if(!"0".equals(migrateResult) && context != null) {
                    store = new FrameworkStore(context);
                    migrationMap = store.getDbMigrationStatus();
                    migrationMap.put(dbName, 2);
                    store.setDbMigrationStatus(migrationMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
