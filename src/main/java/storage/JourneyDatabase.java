/*
 * Keeps journeys in an encrypted SQLCipher table and moves each row through a send cycle marked by
 * two flag columns. insertJourneys writes rows with both flags at zero, takeUnsentJourneys returns
 * every row with both flags zero and marks those rows queued, and setJourneysSent clears the
 * queued flag and sets the sent flag for given journey ids. Each method opens the writable
 * database with the cached passphrase, keeps the handle in the shared database field and closes it
 * in its finally block, so calls never share an open connection. A failure leaves the result at
 * its starting value, and any open transaction rolls back.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.journey.Journey;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DateUtils;
import app.util.DeviceStats;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class JourneyDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "journey_cvc.db";
    private static final String TABLE_NAME = "journey_cvc_table";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_JOURNEY_ID = "journey_id";
    private static final String COLUMN_START_TIMESTAMP = "start_timestamp";
    private static final String COLUMN_END_TIMESTAMP = "end_timestamp";
    private static final String COLUMN_OFFSET = "offset";
    private static final String COLUMN_JOURNEY_TYPE = "journey_type";
    private static final String COLUMN_JOURNEY_LEGS = "journey_legs";
    private static final String COLUMN_SL_QUEUED = "sl_queued";
    private static final String COLUMN_SL_SENT = "sl_sent";
    /**
     * Order matters: takeUnsentJourneys reads the cursor by position (1 journey id, 2 start, 3
     * end, 5 type, 6 legs), so reordering this array changes what it reads.
     */
    public static final String[] columns = {COLUMN_ID, "journey_id", COLUMN_START_TIMESTAMP, COLUMN_END_TIMESTAMP, COLUMN_OFFSET, COLUMN_JOURNEY_TYPE, COLUMN_JOURNEY_LEGS, COLUMN_SL_QUEUED, COLUMN_SL_SENT};
    /**
     * Passphrase passed to every getWritableDatabase call in this class.
     */
    public final String databaseKey;
    /**
     * Last handle opened by any method; each method overwrites it and closes it before returning.
     */
    public SQLiteDatabase database;
    /**
     * Static, so the passphrase is fetched once per process and reused by later instances;
     * JourneyEventDatabase keeps its own copy.
     */
    public static String cachedKey;

    public JourneyDatabase(Context context) {
        // cipherHookFor runs before the superclass constructor, so it can only use the context,
        // not instance fields.
        super(context, DATABASE_NAME, null, 1, cipherHookFor(context));
        if (cachedKey == null) {
            databaseKey = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedKey = databaseKey;
        } else
            databaseKey = cachedKey;
        Object databaseLocation = context.getDatabasePath(DATABASE_NAME).getPath();

    }

    /**
     * Returns the shared hook from StorageCleaner when DeviceStats.markOnce reports true for this
     * database name, and null otherwise, so the helper then opens without a hook.
     */
    private static CipherMigrationHook cipherHookFor(Context context) {
        if (DeviceStats.markOnce(context, DATABASE_NAME)) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            // The hook is a static shared object, so this context replaces whatever context it
            // held before.
            hook.context = context;
            return hook;
        } else {
            return null;
        }
    }

    public final ArrayList takeUnsentJourneys() {

        ArrayList journeysToReturn = ListFactory.create();
        try {
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                // The select and the update below use the same condition inside one transaction,
                // so the rows returned are exactly the rows flagged queued; if anything throws,
                // the flag change rolls back.
                database.beginTransaction();
                String getThisShit = "sl_queued = 0 AND sl_sent = 0";
                Cursor cursor = database.query(TABLE_NAME, columns, getThisShit, null, null, null, null);
                Gson gson = new Gson();
                Type oddType = new JourneyLegListTokenAlt().getType();
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Journey backEndJourney = new Journey();
                    long startTimeMillis = cursor.getLong(2);
                    // Stored epoch millis are turned back into strings by DateUtils.formatDate;
                    // the offset column is not read back.
                    String startTime = DateUtils.formatDate(startTimeMillis);
                    backEndJourney.setStartTime(startTime);
                    long endTimeMillis = cursor.getLong(3);
                    String endTime = DateUtils.formatDate(endTimeMillis);
                    backEndJourney.setEndTime(endTime);
                    backEndJourney.setJourneyId(cursor.getString(1));
                    backEndJourney.setJourneyType(cursor.getString(5));
                    // The type token keeps the list's element type, which Java erases, so Gson can
                    // build typed legs from the JSON text.
                    List legs = gson.fromJson(cursor.getString(6), oddType);
                    backEndJourney.setLegs(legs);
                    journeysToReturn.add(backEndJourney);
                    cursor.moveToNext();
                }
                cursor.close();
                ContentValues cv = new ContentValues();
                // A queued row no longer matches the unsent condition, so later calls skip it
                // until setJourneysSent resets sl_queued to zero.
                cv.put(COLUMN_SL_QUEUED, 1);
                String getThisShit2 = "sl_queued = 0 AND sl_sent = 0";
                database.update(TABLE_NAME, cv, getThisShit2, null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            // Ignored
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            // Ignored
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
            // back. Errors while closing are discarded.
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ex) {
            }

        }
        return journeysToReturn;
    }

    @Override
    public final void close() {
        // Closes only the most recent handle; the other methods have normally closed it already.
        if (database != null) database.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Times are stored as integer epoch millis, legs as JSON text, and both flags default to
        // zero.
        String statement = "create table journey_cvc_table(_id integer primary key autoincrement, journey_id text not null, start_timestamp integer default 0, end_timestamp integer default 0, offset integer default 0, journey_type text not null, journey_legs text not null, sl_queued integer default 0, sl_sent integer default 0);";
        sqLiteDatabase.execSQL(statement);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored journey is lost before it is
        // recreated empty.
        String statement = "DROP TABLE IF EXISTS journey_cvc_table";
        sqLiteDatabase.execSQL(statement);

        String statement2 = "create table journey_cvc_table(_id integer primary key autoincrement, journey_id text not null, start_timestamp integer default 0, end_timestamp integer default 0, offset integer default 0, journey_type text not null, journey_legs text not null, sl_queued integer default 0, sl_sent integer default 0);";
        sqLiteDatabase.execSQL(statement2);

    }

    /**
     * Counts rows whose start time lies in the inclusive range; with from 1000 and to 2000, rows
     * starting at 1000 and at 2000 both count. Returns zero if the database is not open or a query
     * fails.
     */
    public final long countJourneysBetween(long from, long to) {

        long count = 0;
        try {
            long st = System.nanoTime();
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                // from and to are longs, so they are written into the SQL as plain numbers.
                String whereClause = COLUMN_START_TIMESTAMP + " BETWEEN " + from + " AND " + to;
                whereClause = " where " + whereClause;
                count = DatabaseUtils.longForQuery(database, "select count(*) from " + TABLE_NAME + whereClause, null);
            }

        } catch (IllegalStateException e) {
            // Ignored
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            // Ignored
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ex) {
            }
        }
        return count;
    }

    /**
     * Returns the total row count after the insert, not the number inserted: 5 stored rows plus 3
     * journeys gives 8. Returns zero on failure, and the whole batch rolls back.
     */
    public final long insertJourneys(ArrayList journeys) {

        long count = 0;
        try {
            long startTime = System.nanoTime();

            SimpleDateFormat simpleDateFormat = DateUtils.DATE_FORMAT;
            TimeZone tz = TimeZone.getDefault();
            // The device's current zone offset in millis, taken once and stored on every row; for
            // a zone two hours ahead of UTC it is 7200000.
            long offset = tz.getOffset(System.currentTimeMillis());
            Gson gson = new Gson();
            Type oddType = new JourneyLegListToken().getType();
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                database.beginTransaction();
                String statement = "insert into journey_cvc_table (journey_id, start_timestamp, end_timestamp, offset, journey_type, journey_legs, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)";
                SQLiteStatement stmt = database.compileStatement(statement);
                Journey journey;
                String uuid;
                long startTimeMillis;
                long endTimeMillis;
                String event;
                String s = null;
                // The loop's update step clears bindings after each insert so no value carries
                // into the next row.
                for (Iterator iterator = journeys.iterator(); iterator.hasNext();
                     stmt.clearBindings()) {
                    journey = (Journey) iterator.next();
                    // journey_id gets a fresh random UUID for each row, not any id the Journey
                    // carries; setJourneysSent later matches on ids read back by
                    // takeUnsentJourneys.
                    uuid = UUID.randomUUID().toString();
                    stmt.bindString(1, uuid);
                    // DateUtils.parseOffsetDateTime turns the journey's start-time string into
                    // epoch millis.
                    startTimeMillis = DateUtils.parseOffsetDateTime(journey.getStartTime());
                    stmt.bindLong(2, startTimeMillis);
                    endTimeMillis = DateUtils.parseOffsetDateTime(journey.getEndTime());
                    stmt.bindLong(3, endTimeMillis);
                    stmt.bindLong(4, offset);
                    event = journey.getJourneyType();
                    stmt.bindString(5, event);
                    List legs = journey.getLegs();
                    s = gson.toJson(legs, oddType);
                    stmt.bindString(6, s);
                    // Under SQLite's integer column affinity, 0.0 is stored as integer 0, so the
                    // sl_queued = 0 condition matches new rows.
                    stmt.bindDouble(7, 0.0D);
                    stmt.bindDouble(8, 0.0D);
                    stmt.executeInsert();
                }
                database.setTransactionSuccessful();
                // Counted inside the transaction, so it includes the new rows; the commit itself
                // happens in the finally block.
                count = DatabaseUtils.queryNumEntries(database, "journey_cvc_table");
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
        return count;
    }

    /**
     * Deletes rows starting strictly before the cutoff: with 1000, a row starting at 999 goes and
     * one at 1000 stays.
     */
    public final void deleteJourneysBefore(long l) {

        try {
            long tag = System.nanoTime();
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                database.beginTransaction();
                String whereClause = COLUMN_START_TIMESTAMP + " < " + l;
                database.delete(TABLE_NAME, whereClause, null);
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
     * Builds one placeholder per journey, so three journeys give journey_id IN (?,?,?) with their
     * ids as arguments. Sets sl_queued to 0 and sl_sent to the flag; with false the rows match the
     * unsent condition again and a later takeUnsentJourneys returns them. Returns the number of
     * rows updated, or zero on failure.
     */
    public final int setJourneysSent(ArrayList journeys, boolean flag) {

        int enabled = 0;
        try {
            long startTime = System.nanoTime();
            database = getWritableDatabase(databaseKey);
            if (database.isOpen()) {
                database.beginTransaction();
                int zero = 0;
                int liter = journeys.size();
                List<String> sl = Collections.nCopies(liter, "?");
                String whereClause = COLUMN_JOURNEY_ID + " IN (" + TextUtils.join(",", sl) + ")";
                String[] strings = new String[liter];
                int events = journeys.size();

                // Copies each journey's id into the argument array in list order, one per
                // placeholder.
                while (zero < events) {
                    Journey journey = (Journey) journeys.get(zero);
                    String journeyId = journey.getJourneyId();
                    strings[zero] = journeyId;
                    ++zero;
                }

                ContentValues cv = new ContentValues();
                Integer zeroInt = 0;
                cv.put(COLUMN_SL_QUEUED, zeroInt);
                int flagInt = flag ? 1 : 0;
                Integer flagInteger = flagInt;
                cv.put(COLUMN_SL_SENT, flagInteger);
                enabled = database.update(TABLE_NAME, cv, whereClause, strings);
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
        return enabled;
    }
}
