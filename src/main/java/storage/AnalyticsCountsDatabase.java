/*
 * Keeps daily counters in an encrypted SQLCipher table, with one row per day_of_year and twelve
 * integer count columns. Each public operation opens the database with the shared passphrase,
 * reads or writes, and closes it again in a finally block. Failures are caught inside each method
 * and only lead to closing the handle, so callers get no exception and no error result. Writes are
 * read-modify-write: find the day's row and update one column, or insert a new row with only that
 * column set. Any schema version change drops the table, so stored counts do not survive an
 * upgrade.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.container.ContainerAnalyticsCount;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class AnalyticsCountsDatabase extends SQLiteOpenHelper {
    /**
     * Static, so it is filled by the first instance created in the process and reused by every
     * later instance without calling PassphraseProvider again.
     */
    public static String cachedPassword;
    /**
     * Key handed to getWritableDatabase and getReadableDatabase on every open.
     */
    public final String passphrase;
    /**
     * Holds the most recently opened handle; each operation replaces it and closes it before
     * returning, so it is not kept open between calls.
     */
    public SQLiteDatabase database;
    /**
     * Order matters: loadDayCounts reads values by position (0 is _id, 1 is day_of_year, 2 to 13
     * are the counters), and the write methods read position 0 as the row id.
     */
    public static final String[] COLUMNS = {
        "_id",
        "day_of_year",
        "count_auth",
        "count_config",
        "count_decimation",
        "count_poi",
        "count_schedule_failed",
        "count_connectivity_schedule_failed",
        "count_activity_schedule_failed",
        "count_device_schedule_failed",
        "count_location",
        "count_activity",
        "count_geofence",
        "count_profiles"
    };

    /**
     * Opens "analytics_counts.db" at schema version 4 with no cursor factory; the hook from
     * contextHook may be null.
     */
    public AnalyticsCountsDatabase(final Context context) {
        super(context, "analytics_counts.db", null, 4, contextHook(context));
        // The passphrase is the first element of the pair returned by getSignatureHash, fetched
        // only while the static cache is still null.
        if (cachedPassword == null) {
            passphrase = AnalyticsCountsDatabase.cachedPassword = PassphraseProvider.getSignatureHash(context).first;
        } else {
            passphrase = AnalyticsCountsDatabase.cachedPassword;
        }
        final String path = context.getDatabasePath("analytics_counts.db").getPath();
    }

    // The hook is only handed to the helper when DeviceStats.markOnce reports true for this file.
    private static CipherMigrationHook contextHook(Context context) {
        CipherMigrationHook hook = null;

        if (DeviceStats.markOnce(context, "analytics_counts.db")) {
            // cipherHook is a single shared static object, so each call that passes markOnce
            // overwrites its context field; markOnce returning false leaves the helper with a null
            // hook.
            hook = StorageCleaner.cipherHook;
            hook.context = context;
        }

        return hook;
    }

    /**
     * Deletes every row but keeps the table; a null where clause matches all rows.
     */
    public final void clearCounts() {
        try {
            // Opening for writing runs onCreate or onUpgrade first if the file is new or at
            // another version.
            this.database = this.getWritableDatabase(passphrase);
            if (this.database.isOpen()) {
                this.database.delete("analytics_counts_table", null, null);
            }
        } catch (final IllegalStateException ex) {
            // Each catch only tries to close; the finally block below runs afterwards as well, and
            // its isOpen check keeps that second close from acting on an already closed handle.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            } catch (Exception ex4) {
            }
        }
        catch (final SQLException ex2) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
                // Returning from the catch still runs the finally block.
                return;
            }
            catch (final Exception ex5) {
                return;
            }
        }
        catch (final Exception ex3) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t) {}
        }
        finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex6) {}
        }
    }
    
    /**
     * Leaves the handle open in the field; the caller is responsible for closing it.
     */
    public final void openReadable() {
        this.database = this.getReadableDatabase(this.passphrase);
    }
    
    @Override
    public final void close() {
        // The field is null until a method has opened the database.
        if (this.database != null) this.database.close();
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // day_of_year has no unique constraint, so the lookups in this class read only the first
        // row that matches a day.
        sqLiteDatabase.execSQL("create table analytics_counts_table(_id integer primary key autoincrement, day_of_year integer default 0, count_auth integer default 0, count_config integer default 0, count_decimation integer default 0, count_poi integer default 0, count_schedule_failed integer default 0, count_connectivity_schedule_failed integer default 0, count_activity_schedule_failed integer default 0, count_device_schedule_failed integer default 0, count_location integer default 0, count_activity integer default 0, count_geofence integer default 0, count_profiles integer default 0);");
    }
    
    /**
     * The old and new version numbers are ignored; any change drops the table and recreates it, so
     * all counts are lost.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS analytics_counts_table");
        // Must stay identical to the statement in onCreate, or upgraded and freshly created files
        // end up with different schemas.
        sqLiteDatabase.execSQL("create table analytics_counts_table(_id integer primary key autoincrement, day_of_year integer default 0, count_auth integer default 0, count_config integer default 0, count_decimation integer default 0, count_poi integer default 0, count_schedule_failed integer default 0, count_connectivity_schedule_failed integer default 0, count_activity_schedule_failed integer default 0, count_device_schedule_failed integer default 0, count_location integer default 0, count_activity integer default 0, count_geofence integer default 0, count_profiles integer default 0);");
    }
    
    /**
     * Returns a container for day i, filling its fields from the day's row when one exists;
     * otherwise it is returned as ContainerAnalyticsCount(i) built it.
     */
    public final ContainerAnalyticsCount loadDayCounts(final int i) {
        final Long start = System.nanoTime();
        final ContainerAnalyticsCount analyticsCount = new ContainerAnalyticsCount(i);
        try {
            this.openReadable();
            if (this.database.isOpen()) {
                // The filter is built by concatenating an int, so it can only contain digits and
                // an optional minus sign.
                final Cursor query = this.database.query("analytics_counts_table", AnalyticsCountsDatabase.COLUMNS, "day_of_year = " + i, null, null, null, null);
                if (query.moveToFirst()) {
                    // Positions follow COLUMNS; for example, position 6 is count_schedule_failed
                    // and goes to scheduleFailed.
                    analyticsCount.authFailCount = query.getInt(2);
                    analyticsCount.configCount = query.getInt(3);
                    analyticsCount.decimationCount = query.getInt(4);
                    analyticsCount.poiCount = query.getInt(5);
                    analyticsCount.scheduleFailed = query.getInt(6);
                    analyticsCount.connectivityScheduleFailed = query.getInt(7);
                    analyticsCount.activityScheduleFailed = query.getInt(8);
                    analyticsCount.deviceScheduleFailed = query.getInt(9);
                    analyticsCount.locationCount = query.getInt(10);
                    analyticsCount.activityCount = query.getInt(11);
                    analyticsCount.geofenceCount = query.getInt(12);
                    analyticsCount.profileCount = query.getInt(13);
                }
                query.close();
            }
        }
        catch (final IllegalStateException ex) {
            // An exception from openReadable or the query ends up here; the method still returns
            // the container with whatever fields were set before the failure.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t) {}
        }
        catch (final SQLException ex2) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t2) {}
        }
        catch (final Exception ex3) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception obj) {}
        }
        finally {
            // This also runs after a successful read, so every call opens and closes the database
            // once.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t3) {}
        }
        return analyticsCount;
    }
    
    /**
     * Adds n to column str for day i. Example: if day 45 has count_poi 3, addToCount(45, 2,
     * "count_poi") updates it to 5; if day 45 has no row, a row for day 45 with count_poi 2 is
     * inserted.
     */
    public final void addToCount(final int i, final int n, final String str) {
        final Long start = System.nanoTime();
        try {
            this.database = this.getWritableDatabase(this.passphrase);
            if (this.database.isOpen()) {
                final Cursor query = this.database.query("analytics_counts_table", AnalyticsCountsDatabase.COLUMNS, "day_of_year = " + i, null, null, null, null);
                if (query.moveToFirst()) {
                    // The update targets the row's _id rather than the day, so only the row that
                    // was read is changed.
                    final String where = "_id = " + query.getLong(0);
                    final ContentValues contentValues = new ContentValues();
                    // str must be one of the names in COLUMNS. Otherwise getColumnIndexOrThrow
                    // throws IllegalArgumentException, which is caught below, and nothing is
                    // written.
                    contentValues.put(str, query.getInt(query.getColumnIndexOrThrow(str)) + n);
                    // The cursor is closed before the update so it is not held open across the
                    // write.
                    query.close();
                    this.database.update("analytics_counts_table", contentValues, where, null);
                }
                else {
                    query.close();
                    // All thirteen placeholders are listed, but only the day and the column
                    // matching str are bound. SQLite treats unbound parameters as NULL, so the
                    // other counters of a new row are NULL rather than the column default.
                    final SQLiteStatement compileStatement = this.database.compileStatement("insert into analytics_counts_table (day_of_year, count_auth, count_config, count_decimation, count_poi, count_schedule_failed, count_connectivity_schedule_failed, count_activity_schedule_failed, count_device_schedule_failed, count_location, count_activity, count_geofence, count_profiles) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    compileStatement.bindLong(1, (long)i);
                    // Each placeholder number equals that column's index in COLUMNS, for example
                    // count_auth at 2 and count_profiles at 13. A name with no case inserts a row
                    // that has only day_of_year bound.
                    switch (str) {
                        case "count_auth": {
                            compileStatement.bindLong(2, (long)n);
                            break;
                        }
                        case "count_config": {
                            compileStatement.bindLong(3, (long)n);
                            break;
                        }
                        case "count_decimation": {
                            compileStatement.bindLong(4, (long)n);
                            break;
                        }
                        case "count_poi": {
                            compileStatement.bindLong(5, (long)n);
                            break;
                        }
                        case "count_schedule_failed": {
                            compileStatement.bindLong(6, (long)n);
                            break;
                        }
                        case "count_connectivity_schedule_failed": {
                            compileStatement.bindLong(7, (long)n);
                            break;
                        }
                        case "count_activity_schedule_failed": {
                            compileStatement.bindLong(8, (long)n);
                            break;
                        }
                        case "count_device_schedule_failed": {
                            compileStatement.bindLong(9, (long)n);
                            break;
                        }
                        case "count_location": {
                            compileStatement.bindLong(10, (long)n);
                            break;
                        }
                        case "count_activity": {
                            compileStatement.bindLong(11, (long)n);
                            break;
                        }
                        case "count_geofence": {
                            compileStatement.bindLong(12, (long)n);
                            break;
                        }
                        case "count_profiles": {
                            compileStatement.bindLong(13, (long)n);
                            break;
                        }
                    }
                    compileStatement.executeInsert();
                }
            }
        }
        catch (final IllegalStateException ex) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t) {}
        }
        catch (final IllegalArgumentException ex2) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t2) {}
        }
        catch (final SQLException ex3) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t3) {}
        }
        catch (final Exception ex4) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception obj) {}
        }
        finally {
            // Runs after both the update path and the insert path, closing the handle that the
            // method opened.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t4) {}
        }
    }
    
    /**
     * Same logic as addToCount with an amount of 1, but the arguments come in the other order: the
     * column name first, then the day.
     */
    public final void incrementCount(final String str, final int i) {
        final Long start = System.nanoTime();
        try {
            this.database = this.getWritableDatabase(this.passphrase);
            if (this.database.isOpen()) {
                final Cursor query = this.database.query("analytics_counts_table", AnalyticsCountsDatabase.COLUMNS, "day_of_year = " + i, null, null, null, null);
                if (query.moveToFirst()) {
                    final String where = "_id = " + query.getLong(0);
                    final int columnIndex = query.getColumnIndex(str);
                    final ContentValues contentValues = new ContentValues();
                    // Example: a stored count_geofence of 7 for the day becomes 8.
                    contentValues.put(str, query.getInt(query.getColumnIndexOrThrow(str)) + 1);
                    query.close();
                    this.database.update("analytics_counts_table", contentValues, where, null);
                }
                else {
                    query.close();
                    final SQLiteStatement compileStatement = this.database.compileStatement("insert into analytics_counts_table (day_of_year, count_auth, count_config, count_decimation, count_poi, count_schedule_failed, count_connectivity_schedule_failed, count_activity_schedule_failed, count_device_schedule_failed, count_location, count_activity, count_geofence, count_profiles) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // A new row for day i starts with only the named counter set to 1, bound at
                    // the same placeholder positions as in addToCount.
                    compileStatement.bindLong(1, (long)i);
                    switch (str) {
                        case "count_auth": {
                            compileStatement.bindLong(2, 1L);
                            break;
                        }
                        case "count_config": {
                            compileStatement.bindLong(3, 1L);
                            break;
                        }
                        case "count_decimation": {
                            compileStatement.bindLong(4, 1L);
                            break;
                        }
                        case "count_poi": {
                            compileStatement.bindLong(5, 1L);
                            break;
                        }
                        case "count_schedule_failed": {
                            compileStatement.bindLong(6, 1L);
                            break;
                        }
                        case "count_connectivity_schedule_failed": {
                            compileStatement.bindLong(7, 1L);
                            break;
                        }
                        case "count_activity_schedule_failed": {
                            compileStatement.bindLong(8, 1L);
                            break;
                        }
                        case "count_device_schedule_failed": {
                            compileStatement.bindLong(9, 1L);
                            break;
                        }
                        case "count_location": {
                            compileStatement.bindLong(10, 1L);
                            break;
                        }
                        case "count_activity": {
                            compileStatement.bindLong(11, 1L);
                            break;
                        }
                        case "count_geofence": {
                            compileStatement.bindLong(12, 1L);
                            break;
                        }
                        case "count_profiles": {
                            compileStatement.bindLong(13, 1L);
                            break;
                        }
                    }
                    compileStatement.executeInsert();
                }
            }
        }
        catch (final IllegalStateException ex) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t) {}
        }
        catch (final IllegalArgumentException ex2) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t2) {}
        }
        catch (final SQLException ex3) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t3) {}
        }
        catch (final Exception ex4) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception obj) {}
        }
        finally {
            // Closes the handle on every path, including after the catches above have already
            // tried.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception t4) {}
        }
    }
}
