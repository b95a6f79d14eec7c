package storage;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;

import java.util.ArrayList;

import app.store.PassphraseProvider;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Encrypted store of device (battery) events.
 */
public final class BatteryDatabase extends SQLiteOpenHelper {
    private static final String[] COLUMNS = {"battery_health", "battery_status", "battery_voltage", "battery_percentage", "battery_temperature", "timestamp", "offset"};
    public final String key;
    public SQLiteDatabase database;

    public BatteryDatabase(Context context) {
        super(context, "device_event.db", null, 1, hookFor(context));
        key = (String) PassphraseProvider.getSignatureHash(context).first;
    }

    private static CipherMigrationHook hookFor(Context context) {
        if (app.util.DeviceStats.markOnce(context, "device_event.db")) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            hook.context = context;
            return hook;
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table device_event_table (_id integer primary key autoincrement, battery_health integer, battery_status integer, "
                + "battery_voltage integer, battery_percentage integer, battery_temperature real, timestamp integer, offset integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists device_event_table");
        onCreate(db);
    }

    /**
     * The battery percentage of the last event at or before the time, or -1 without one. Reads
     * through the open database.
     */
    public int getBatteryLevel(long timestamp) {
        try (Cursor cursor = database.query("device_event_table", new String[]{"battery_percentage"}, "timestamp <= ?",
                new String[]{Long.toString(timestamp)}, null, null, "timestamp DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * The events between the two times, oldest first.
     */
    public ArrayList<ContainerDeviceEvent> loadBetween(long start, long end) {
        ArrayList<ContainerDeviceEvent> events = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase(key);
        try (Cursor cursor = db.query("device_event_table", COLUMNS, "timestamp >= ? AND timestamp <= ?",
                new String[]{Long.toString(start), Long.toString(end)}, null, null, "timestamp ASC")) {
            while (cursor.moveToNext()) {
                events.add(new ContainerDeviceEvent(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getDouble(4), cursor.getLong(5), cursor.getLong(6)));
            }
        } finally {
            db.close();
        }
        return events;
    }
}
