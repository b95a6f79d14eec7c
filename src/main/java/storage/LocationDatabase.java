/*
 * Keeps device location fixes in an encrypted SQLCipher table and returns them as
 * ContainerLocation objects. insertLocations writes a batch of Location objects in one
 * transaction. Each row gets projected y/x coordinates, a fresh cluster label, and UNKNOWN cluster
 * type and point status, and the method reports how many rows are still unseen.
 * takeUnseenLocations reads the unseen rows oldest first and flags them seen in the same
 * transaction, so a later call skips them. markNoise rewrites the point status of rows matched by
 * location id, and loadLocationsSince reads a time window without changing anything. Each of these
 * four methods opens a connection with the shared passphrase, stores it in the public database
 * field and closes it in its finally block.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import geo2.GeoConstants;
import app.journey.ListFactory;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

/**
 * Extends SQLCipher's open helper, so every open call takes the passphrase; the schema version
 * passed to the parent is fixed at 1.
 */
public final class LocationDatabase extends SQLiteOpenHelper {
    /**
     * The file name is also the key handed to DeviceStats.markOnce when deciding whether to pass a
     * hook.
     */
    private static final String LOCATION_DATABASE = "location_cvc.db";
    
    private static final String KEY_ID = "_id", KEY_ALERT_TIME = "alert_time";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_EPOCH_TIME = "epoch_time";
    private static final String KEY_ELAPSED_NANOS = "elapsed_nanos";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_Y_LATITUDE = "y_latitude";
    private static final String KEY_X_LONGITUDE = "x_longitude";
    private static final String KEY_CLUSTER_LABEL = "cluster_label";
    private static final String KEY_CLUSTER_TYPE = "cluster_type";
    private static final String KEY_POINT_STATUS = "point_status";
    private static final String KEY_ALTITUDE = "altitude";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_BEARING = "bearing";
    private static final String KEY_HORIZONTAL_ACCURACY = "horizontal_accuracy";
    private static final String KEY_VERTICAL_ACCURACY = "vertical_accuracy";
    private static final String KEY_SPEED_ACCURACY = "speed_accuracy";
    private static final String KEY_BEARING_ACCURACY = "bearing_accuracy";
    private static final String KEY_PROVIDER = "provider";

    /**
     * seen is 0 for rows not yet returned by takeUnseenLocations and becomes 1 there; offset is
     * stored as the insertLocations caller gives it and read back as the last ContainerLocation
     * argument.
     */
    private static final String KEY_SEEN = "seen";
    private static final String KEY_OFFSET = "offset";

    private static final String TABLE_LOCATION = "location_cvc_table";

    /**
     * Copied from sharedPassphrase at construction, so an instance keeps the value it was built
     * with.
     */
    public final String passphrase;
    /**
     * Overwritten by every data method, so close() acts on whichever handle was opened last.
     */
    public SQLiteDatabase database;
    /**
     * The position of each name here is the cursor index used by the read methods, and it also
     * matches the bind index in insertLocations: for example 1 is location_id, 19 provider, 20
     * seen, 21 offset.
     */
    public static final String[] columns = {
            KEY_ID, KEY_LOCATION_ID, KEY_ALERT_TIME,
            KEY_EPOCH_TIME, KEY_ELAPSED_NANOS, KEY_LATITUDE,
            KEY_LONGITUDE, KEY_Y_LATITUDE, KEY_X_LONGITUDE,
            KEY_CLUSTER_LABEL, KEY_CLUSTER_TYPE, KEY_POINT_STATUS,
            KEY_ALTITUDE, KEY_SPEED, KEY_BEARING,
            KEY_HORIZONTAL_ACCURACY, KEY_VERTICAL_ACCURACY, KEY_SPEED_ACCURACY,
            KEY_BEARING_ACCURACY, KEY_PROVIDER,
            KEY_SEEN, KEY_OFFSET
    };

    /**
     * The hook from hookFor is null unless DeviceStats.markOnce returns true, in which case the
     * parent helper receives it.
     */
    public LocationDatabase(Context context) {
        super(context, LOCATION_DATABASE, null, 1, hookFor(context));

        // the passphrase is loaded once and shared by all instances
        if (LocationDatabase.sharedPassphrase == null) {
            // Only the first element of the returned pair is used, cast to String. Because it is
            // stored statically, later instances reuse it even when built with another context.
            LocationDatabase.sharedPassphrase = (String) PassphraseProvider.getSignatureHash(context).first;
        }
        this.passphrase = LocationDatabase.sharedPassphrase;

        context.getDatabasePath(LOCATION_DATABASE).getPath();
    }

    // the shared hook is handed the context only when DeviceStats reports the database file
    private static CipherMigrationHook hookFor(Context context) {
        if (!DeviceStats.markOnce(context, LOCATION_DATABASE)) {
            return null;
        }
        // The same static hook object is mutated, so when several helpers get it, its context is
        // the one from the latest of them.
        CipherMigrationHook hook = StorageCleaner.cipherHook;
        hook.context = context;
        return hook;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Columns declared not null must be bound by every insert; _id is assigned by
        // autoincrement, and location_id carries no unique constraint.
        String CREATE_LOCATION_TABLE = "create table " + TABLE_LOCATION + "("
                + KEY_ID + " integer primary key autoincrement, " + KEY_LOCATION_ID
                + " text not null, " + KEY_ALERT_TIME + " integer default 0, "
                + KEY_EPOCH_TIME + " integer default 0, " + KEY_ELAPSED_NANOS
                + " integer default 0, " + KEY_LATITUDE + " real not null, "
                + KEY_LONGITUDE + " real not null, " + KEY_Y_LATITUDE
                + " real not null, " + KEY_X_LONGITUDE + " real not null, "
                + KEY_CLUSTER_LABEL + " text not null, " + KEY_CLUSTER_TYPE
                + " text not null, " + KEY_POINT_STATUS + " text not null, "
                + KEY_ALTITUDE + " real not null, " + KEY_SPEED + " real not null, "
                + KEY_BEARING + " real not null, " + KEY_HORIZONTAL_ACCURACY
                + " real not null, " + KEY_VERTICAL_ACCURACY + " real not null, "
                + KEY_SPEED_ACCURACY + " real not null, " + KEY_BEARING_ACCURACY
                + " real not null, " + KEY_PROVIDER + " text not null, "
                + KEY_SEEN + " integer default 0, " + KEY_OFFSET + " integer default 0);";
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates the same schema, so any version change discards every
        // stored row.
        String DROP_LOCATION_TABLE = "DROP TABLE IF EXISTS " + TABLE_LOCATION;
        db.execSQL(DROP_LOCATION_TABLE);

        String CREATE_LOCATION_TABLE = "create table " + TABLE_LOCATION + "("
                + KEY_ID + " integer primary key autoincrement, " + KEY_LOCATION_ID
                + " text not null, " + KEY_ALERT_TIME + " integer default 0, "
                + KEY_EPOCH_TIME + " integer default 0, " + KEY_ELAPSED_NANOS
                + " integer default 0, " + KEY_LATITUDE + " real not null, "
                + KEY_LONGITUDE + " real not null, " + KEY_Y_LATITUDE
                + " real not null, " + KEY_X_LONGITUDE + " real not null, "
                + KEY_CLUSTER_LABEL + " text not null, " + KEY_CLUSTER_TYPE
                + " text not null, " + KEY_POINT_STATUS + " text not null, "
                + KEY_ALTITUDE + " real not null, " + KEY_SPEED + " real not null, "
                + KEY_BEARING + " real not null, " + KEY_HORIZONTAL_ACCURACY
                + " real not null, " + KEY_VERTICAL_ACCURACY + " real not null, "
                + KEY_SPEED_ACCURACY + " real not null, " + KEY_BEARING_ACCURACY
                + " real not null, " + KEY_PROVIDER + " text not null, "
                + KEY_SEEN + " integer default 0, " + KEY_OFFSET + " integer default 0);";
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    @Override
    public final void close() {
        // Does nothing while no method has assigned the field yet.
        if (database != null) database.close();
    }

    public final void openReadableDatabase() {
        // Used by loadLocationsSince, which closes the handle again in its finally block.
        database = getReadableDatabase(passphrase);
    }

    /**
     * Returns the number of seen = 0 rows in the whole table, not just this batch. With 3 unseen
     * rows stored and 5 locations passed, it returns 8. An empty list commits nothing and returns
     * the existing unseen count. On any exception the transaction is rolled back and 0 is
     * returned, since setTransactionSuccessful is never reached.
     */
    public final long insertLocations(ArrayList<Location> locations, long alertTime, long offset) {
        System.nanoTime();
        long unseenPoints = 0;
        try {
            database = getWritableDatabase(passphrase);
            if (database.isOpen()) {
                database.beginTransaction();
                // Compiled once and reused for every location; parameter numbers 1 to 21 line up
                // with the same indexes in the columns array.
                SQLiteStatement statement = database.compileStatement("insert into " + TABLE_LOCATION + " ("
                        + KEY_LOCATION_ID + ", " + KEY_ALERT_TIME + ", "
                        + KEY_EPOCH_TIME + ", " + KEY_ELAPSED_NANOS + ", "
                        + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", "
                        + KEY_Y_LATITUDE + ", " + KEY_X_LONGITUDE + ", "
                        + KEY_CLUSTER_LABEL + ", " + KEY_CLUSTER_TYPE + ", "
                        + KEY_POINT_STATUS + ", " + KEY_ALTITUDE + ", "
                        + KEY_SPEED + ", " + KEY_BEARING + ", "
                        + KEY_HORIZONTAL_ACCURACY + ", " + KEY_VERTICAL_ACCURACY + ", "
                        + KEY_SPEED_ACCURACY + ", " + KEY_BEARING_ACCURACY + ", "
                        + KEY_PROVIDER + ", " + KEY_SEEN + ", " + KEY_OFFSET
                        + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (Location location : locations) {
                    statement.bindString(1, UUID.randomUUID().toString()); // a fresh id for each record
                    statement.bindLong(2, alertTime);
                    statement.bindLong(3, location.getTime());
                    statement.bindLong(4, location.getElapsedRealtimeNanos());
                    statement.bindDouble(5, location.getLatitude());
                    statement.bindDouble(6, location.getLongitude());
                    // y is inverseParallelRadius times the sine of the latitude, and x is
                    // parallelRadius times the longitude, both in radians. At latitude 30 degrees,
                    // y is half of inverseParallelRadius; at longitude 90 degrees, x is
                    // parallelRadius times pi/2.
                    statement.bindDouble(7, GeoConstants.inverseParallelRadius * Math.sin(Math.toRadians(location.getLatitude())));
                    statement.bindDouble(8, GeoConstants.parallelRadius * Math.toRadians(location.getLongitude()));
                    statement.bindString(9, UUID.randomUUID().toString()); // each new point starts with its own cluster label
                    // Rows start as UNKNOWN; of the methods here, only markNoise changes point
                    // status afterwards.
                    statement.bindString(10, Cluster.ClusterType.UNKNOWN.name());
                    statement.bindString(11, Point.PointStatus.UNKNOWN.name());
                    statement.bindDouble(12, location.getAltitude());
                    statement.bindDouble(13, location.getSpeed());
                    statement.bindDouble(14, location.getBearing());
                    statement.bindDouble(15, location.getAccuracy());
                    statement.bindDouble(16, location.getVerticalAccuracyMeters());
                    statement.bindDouble(17, location.getSpeedAccuracyMetersPerSecond());
                    statement.bindDouble(18, location.getBearingAccuracyDegrees());
                    statement.bindString(19, location.getProvider());
                    // Bound explicitly to 0 so that every new row is picked up by the next
                    // takeUnseenLocations.
                    statement.bindLong(20, 0);
                    statement.bindLong(21, offset);
                    statement.executeInsert();
                    // Cleared so that no value from the previous location stays bound when the
                    // next row is built.
                    statement.clearBindings();
                }
                database.setTransactionSuccessful();
                // Counted after the transaction is marked successful but before endTransaction, on
                // the same connection, so the rows just inserted are included.
                unseenPoints = DatabaseUtils.longForQuery(database, "select count(*) from " + TABLE_LOCATION + " where " + KEY_SEEN + " = 0", null);
            }
        } catch (IllegalStateException exception){

        } catch (SQLException exception) {

        } catch (Exception exception) {

        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and rolls back
            // otherwise; any failure here is swallowed.
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception exception) {

            }
        }
        return unseenPoints;
    }

    /**
     * If reading fails partway, for example because valueOf meets a stored name outside its enum,
     * the rows collected so far are returned. The seen update is then rolled back, so those rows
     * stay unseen.
     */
    public final ArrayList<ContainerLocation> takeUnseenLocations() {
        ArrayList<ContainerLocation> containerLocations = ListFactory.create();
        try {
            database = getWritableDatabase(passphrase);
            if (database.isOpen()) {
                database.beginTransaction();
                // Oldest epoch_time first; rows with equal epoch_time come back in no stated
                // order.
                Cursor cursor = database.query(TABLE_LOCATION, columns, KEY_SEEN + " = 0", null, null, null, KEY_EPOCH_TIME + " ASC");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The argument order differs from the column order: provider (19) comes third,
                    // seen (20) is skipped, and speed through bearing accuracy are read as float
                    // while altitude is read as double.
                    containerLocations.add(new ContainerLocation(
                            cursor.getString(1), cursor.getLong(2), cursor.getString(19),
                            cursor.getLong(3), cursor.getLong(4),
                            cursor.getDouble(5), cursor.getDouble(6),
                            cursor.getDouble(7), cursor.getDouble(8),
                            cursor.getString(9), Cluster.ClusterType.valueOf(cursor.getString(10)),
                            Point.PointStatus.valueOf(cursor.getString(11)), cursor.getDouble(12),
                            cursor.getFloat(13), cursor.getFloat(14),
                            cursor.getFloat(15), cursor.getFloat(16),
                            cursor.getFloat(17), cursor.getFloat(18), cursor.getLong(21)));
                    cursor.moveToNext();
                }
                cursor.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_SEEN, 1);
                // Uses the same seen = 0 filter as the query and runs inside the same transaction,
                // so it marks the rows just read.
                database.update(TABLE_LOCATION, contentValues, KEY_SEEN + " = 0", null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException exception) {

        } catch (SQLException exception) {

        } catch (Exception exception) {

        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception exception) {

            }
        }
        return containerLocations;
    }

    /**
     * Builds one placeholder per point: for 3 points the clause is location_id IN (?,?,?). The
     * count is of rows changed, so ids absent from the table add nothing and a duplicated id still
     * counts its row once. Any exception leaves the result at 0 and rolls the transaction back.
     */
    public final int markNoise(ArrayList<Point> noisePoints) {
        System.nanoTime();
        int updateCount = 0;
        try {
            database = getWritableDatabase(passphrase);
            if (database.isOpen()) {
                database.beginTransaction();
                int arraySize = noisePoints.size();
                String whereClause = KEY_LOCATION_ID + " IN (" + TextUtils.join(",", Collections.nCopies(arraySize, "?")) + ")";
                String[] whereArgs = new String[arraySize];
                for (int i = 0; i < arraySize; i++) {
                    whereArgs[i] = noisePoints.get(i).getLocationId();
                }
                ContentValues contentValues = new ContentValues();
                // Only point_status changes; cluster label and cluster type keep their stored
                // values.
                contentValues.put(KEY_POINT_STATUS, Point.PointStatus.NOISE.name());
                updateCount = database.update(TABLE_LOCATION, contentValues, whereClause, whereArgs);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException exception) {

        } catch (SQLException exception) {

        } catch (Exception exception) {

        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception exception) {

            }
        }
        return updateCount;
    }

    /**
     * Reads rows with epoch_time at or above timestamp, oldest first, capped at limit, and leaves
     * the seen flags untouched. Given stored times 900, 1000, 1500 and 2000, a timestamp of 1000
     * and a limit of 2 yield the rows at 1000 and 1500. In SQLite a negative limit means no cap.
     */
    public final ArrayList<ContainerLocation> loadLocationsSince(long timestamp, int limit) {
        ArrayList<ContainerLocation> containerLocations = ListFactory.create();
        try {
            openReadableDatabase();
            if (database.isOpen()) {
                // The timestamp is bound as text; SQLite converts it to a number before comparing
                // it with the integer column.
                Cursor cursor = database.query(TABLE_LOCATION, columns, KEY_EPOCH_TIME + " >= ?",
                        new String[]{Long.toString(timestamp)}, null, null, KEY_EPOCH_TIME + " ASC", String.valueOf(limit));
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Same column-to-argument mapping as in takeUnseenLocations.
                    containerLocations.add(new ContainerLocation(
                            cursor.getString(1), cursor.getLong(2), cursor.getString(19),
                            cursor.getLong(3), cursor.getLong(4),
                            cursor.getDouble(5), cursor.getDouble(6),
                            cursor.getDouble(7), cursor.getDouble(8),
                            cursor.getString(9), Cluster.ClusterType.valueOf(cursor.getString(10)),
                            Point.PointStatus.valueOf(cursor.getString(11)), cursor.getDouble(12),
                            cursor.getFloat(13), cursor.getFloat(14),
                            cursor.getFloat(15), cursor.getFloat(16),
                            cursor.getFloat(17), cursor.getFloat(18), cursor.getLong(21)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException exception) {

        } catch (SQLException exception) {

        } catch (Exception exception) {

        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception exception) {

            }
        }
        return containerLocations;
    }

    /**
     * Set by the first constructor call when still null; a value assigned here before construction
     * is used instead of asking PassphraseProvider.
     */
    public static String sharedPassphrase;
}
