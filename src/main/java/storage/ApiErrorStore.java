package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import java.util.ArrayList;

import app.store.PassphraseProvider;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Encrypted store of the API errors met (APIError JSON), each under the day of the year it was
 * met. Used under StorageCleaner.lockO.
 */
public final class ApiErrorStore extends SQLiteOpenHelper {
    private final String key;

    public ApiErrorStore(Context context) {
        super(context, "api_error.db", null, 1, hookFor(context));
        key = (String) PassphraseProvider.getSignatureHash(context).first;
    }

    private static CipherMigrationHook hookFor(Context context) {
        if (app.util.DeviceStats.markOnce(context, "api_error.db")) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            hook.context = context;
            return hook;
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table api_error_table (_id integer primary key autoincrement, day integer not null, error text not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists api_error_table");
        onCreate(db);
    }

    public void save(int day, String error) {
        SQLiteDatabase database = getWritableDatabase(key);
        try {
            ContentValues values = new ContentValues();
            values.put("day", day);
            values.put("error", error);
            database.insertWithOnConflict("api_error_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            database.close();
        }
    }

    public ArrayList<APIError> getErrors() {
        return read(null, null);
    }

    public ArrayList<APIError> getForDay(int day) {
        return read("day = ?", new String[]{Integer.toString(day)});
    }

    private ArrayList<APIError> read(String selection, String[] args) {
        ArrayList<APIError> errors = new ArrayList<>();
        Gson gson = new Gson();
        SQLiteDatabase database = getReadableDatabase(key);
        try (Cursor cursor = database.query("api_error_table", new String[]{"error"}, selection, args, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                errors.add(gson.fromJson(cursor.getString(0), APIError.class));
            }
        } finally {
            database.close();
        }
        return errors;
    }

    public void clear() {
        SQLiteDatabase database = getWritableDatabase(key);
        try {
            database.delete("api_error_table", null, null);
        } finally {
            database.close();
        }
    }
}
