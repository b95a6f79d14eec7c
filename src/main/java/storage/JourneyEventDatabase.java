/*
 * Keeps journey events in an encrypted SQLCipher table: insertEvents writes a batch in one
 * transaction, and deleteEventsBefore removes events older than a cutoff. Each call opens the
 * writable database with the cached passphrase, keeps the handle in the database field and closes
 * it in its finally block. A failure is absorbed, and an open transaction rolls back. Inserts
 * write both flag columns as zero; no method here reads or changes them.
 */
package storage;

import android.content.Context;
import android.database.SQLException;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import app.store.PassphraseProvider;
import app.util.DeviceStats;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class JourneyEventDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "journey_event.db";
    private static final String TABLE_NAME = "journey_event_table";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_SUBTYPE = "subtype";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_POI_ID = "poi_id";
    private static final String COLUMN_DIRECTION = "direction";
    private static final String COLUMN_GEOHASH = "geohash";
    private static final String COLUMN_OFFSET = "offset";
    private static final String COLUMN_SL_QUEUED = "sl_queued";
    private static final String COLUMN_SL_SENT = "sl_sent";
    /**
     * Listed in table order; nothing in this class reads from it.
     */
    public static final String[] columns = {COLUMN_ID, COLUMN_EVENT_ID, COLUMN_TYPE, COLUMN_SUBTYPE, COLUMN_TIMESTAMP, COLUMN_POI_ID, COLUMN_DIRECTION, COLUMN_GEOHASH, COLUMN_OFFSET, COLUMN_SL_QUEUED, COLUMN_SL_SENT};
    public final String databaseKey;
    public SQLiteDatabase database;
    /**
     * Static and separate from JourneyDatabase's field, so each class fetches the passphrase once
     * per process.
     */
    public static String cachedKey;

    public JourneyEventDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1, cipherHookFor(context));
        if (cachedKey == null) {
            databaseKey = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedKey = databaseKey;
        } else
            databaseKey = cachedKey;
        Object databaseLocation = context.getDatabasePath(DATABASE_NAME).getPath();

    }

    /**
     * Returns the shared StorageCleaner hook with this context when DeviceStats.markOnce reports
     * true for this database name, and null otherwise.
     */
    private static CipherMigrationHook cipherHookFor(Context context) {
        if (DeviceStats.markOnce(context, DATABASE_NAME)) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            hook.context = context;
            return hook;
        } else {
            return null;
        }
    }

    @Override
    public final void close() {
        // Closes the last handle opened here, then lets the helper close its own.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Timestamp and offset are integers; every text column is not null.
        String statement = "create table journey_event_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, poi_id text not null, direction text not null, geohash text not null, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);";
        sqLiteDatabase.execSQL(statement);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored event is lost.
        String statement = "DROP TABLE IF EXISTS journey_event_table";
        sqLiteDatabase.execSQL(statement);

        String statement2 = "create table journey_event_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, poi_id text not null, direction text not null, geohash text not null, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);";
        sqLiteDatabase.execSQL(statement2);

    }

    /**
     * Inserts all events in one transaction, so a failure on any event rolls back the whole batch;
     * nothing is returned.
     */
    public final void insertEvents(ArrayList arrayList) {

        try {
            long st = System.nanoTime();
            database = getWritableDatabase(databaseKey);

            if (database.isOpen()) {

                database.beginTransaction();
                String statement = "insert into journey_event_table (event_id, type, subtype, timestamp, poi_id, direction, geohash, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                SQLiteStatement stmt = database.compileStatement(statement);

                JourneyEvent journeyEvent;
                String uuid;
                String str;
                long millis;
                for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); stmt.clearBindings()) {
                    journeyEvent = (JourneyEvent) iterator.next();
                    // event_id is a fresh random UUID per row, not taken from the event.
                    uuid = UUID.randomUUID().toString();
                    stmt.bindString(1, uuid);
                    str = journeyEvent.getType();
                    stmt.bindString(2, str);
                    String str2 = journeyEvent.getSubtype();
                    stmt.bindString(3, str2);
                    millis = journeyEvent.getTimestamp();
                    stmt.bindLong(4, millis);
                    // Bind indexes follow the insert's column list, not the call order: 4
                    // timestamp, 5 poi_id, 6 direction, 7 geohash, 8 offset. Changing that list
                    // means updating these indexes.
                    long offset = journeyEvent.getOffset();
                    stmt.bindLong(8, offset);
                    String direction = journeyEvent.getDirection();
                    stmt.bindString(6, direction);
                    String geohash = journeyEvent.getGeohash();
                    stmt.bindString(7, geohash);
                    String poiId = journeyEvent.getPoi_id();
                    stmt.bindString(5, poiId);
                    // Under the integer column affinity, these 0.0 values are stored as integer 0.
                    stmt.bindDouble(9, 0.0);
                    stmt.bindDouble(10, 0.0);
                    stmt.executeInsert();
                }

                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // Ignored
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            // Ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ex) {
            }

        }

    }

    /**
     * Removes events strictly before the cutoff: with 5000, an event at 4999 goes and one at 5000
     * stays.
     */
    public final void deleteEventsBefore(long l) {
        try {
            long st = System.nanoTime();
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                database.beginTransaction();
                String whereClause = "timestamp < ?";
                // The bound text gets numeric affinity when compared with the integer column, so
                // the comparison is numeric, not textual.
                String[] whereArgs = new String[]{Long.toString(l)};
                database.delete(TABLE_NAME, whereClause, whereArgs);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // Ignored
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            // Ignored
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ex) {
            }

        }
    }

}
