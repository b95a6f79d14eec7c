/*
 * Stores points of interest in an encrypted SQLCipher table, each row holding a poi_id, a geohash
 * and a last_used time in milliseconds. The key that unlocks the database comes from
 * PassphraseProvider once per process and is kept in a static field for later instances. Each data
 * method follows the same cycle: openDatabase assigns the shared database field, the work runs,
 * and a finally block closes the connection, so no connection is left open between calls.
 * Exceptions are caught inside each method, so callers get 0, an empty map or nothing instead. The
 * bulk insert and the age-based delete each run in one transaction.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Pair;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.store.PassphraseProvider;
import app.util.DeviceStats;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * A localisation points of interest (POIs) database
 */
public final class PoiDatabase extends SQLiteOpenHelper {
    /**
     * Projection for every query. Readers fetch values by position, so index 1 is poi_id, 2 is
     * geohash and 3 is last_used; reordering this array would change what those reads return.
     */
    public final static String[] columns = { "_id", "poi_id", "geohash", "last_used" };
    /**
     * Static, so it is shared by every instance in the process and is filled by the first
     * constructor that runs.
     */
    public static String cachedUserId;
    public final String userId;
    /**
     * Reassigned by each openDatabase call and closed again at the end of each data method.
     */
    public SQLiteDatabase database;

    public PoiDatabase(final Context context) {
        // The hook passed here may be null, in which case the helper opens without one.
        super(context, "pois.db", null, 1, openHook(context));

        // Only the first instance calls getSignatureHash; later instances reuse the cached value.
        if (cachedUserId == null) {
            // Cache the passphrase that unlocks the database
            userId = PassphraseProvider.getSignatureHash(context).first;
            cachedUserId = userId;
        } else {
            userId = cachedUserId;
        }

        context.getDatabasePath("pois.db").getPath();
    }

    /**
     * Points the single shared hook from StorageCleaner at this context before returning it.
     * Because that hook object is shared, each instance that receives it overwrites its context
     * field. When markOnce fails, the result is null.
     */
    private static CipherMigrationHook openHook(final Context context) {
        CipherMigrationHook contextHolder = null;

        // Use the shared hook only when the check for this database passes
        if (DeviceStats.markOnce(context, "pois.db")) {
            contextHolder = StorageCleaner.cipherHook;
            contextHolder.context = context;
        }

        return contextHolder;
    }

    /**
     * @return
     * - number of records in POIs table
     */
    public long count() {
        // Stays 0 when the open fails or the database is not open, so 0 does not prove the table
        // is empty.
        long numberOfPOIs = 0;

        System.nanoTime();

        try {
            openDatabase();

            if (database.isOpen())
                numberOfPOIs = DatabaseUtils.queryNumEntries(database, "pois_table");
        }
        catch (IllegalStateException ise) {
            // Errors are ignored; the database is closed below
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            // If no open ever succeeded, the field is still null here and the exception from
            // isOpen is swallowed by the inner catch.
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return numberOfPOIs;
    }

    /**
     * The first map holds poi_id to geohash and the second holds poi_id to last_used. poi_id is
     * not unique, so rows sharing an id collapse into one key. With no ORDER BY, which of those
     * rows wins is not defined.
     */
    public Pair<HashMap<String, String>, HashMap<String, Long>> getPoiEntries() {
        System.nanoTime();

        final HashMap<String, String> pois = new HashMap<>();
        final HashMap<String, Long> timestamps = new HashMap<>();

        try {
            openDatabase();

            if (database.isOpen()) {
                final Cursor cursor = database.query("pois_table", columns, null, null, null, null, null);
                // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and both maps come back empty.
                cursor.moveToFirst();

                String poiId;
                long lastUsed;

                while (!cursor.isAfterLast()) {
                    poiId = cursor.getString(1);
                    String geohash = cursor.getString(2);
                    lastUsed = cursor.getLong(3);

                    pois.put(poiId, geohash);
                    timestamps.put(poiId, lastUsed);

                    cursor.moveToNext();
                }
                // Close the Cursor object
                cursor.close();
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return new Pair<>(pois, timestamps);
    }

    /**
     * Get geohashes for entries in the database table
     * @return
     * - map of poi_id and geohash pairs
     */
    public HashMap<String, String> getGeohashes() {
        System.nanoTime();

        // Holds the same content as the first map from getPoiEntries but skips reading last_used.
        // Duplicate poi_ids collapse into a single entry in the same way.
        final HashMap<String, String> geohashes = new HashMap<>();

        try {
            openDatabase();

            if (database.isOpen()) {
                String poiId;
                String geohash;
                Cursor cursor = database.query("pois_table", columns, null, null, null, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    poiId = cursor.getString(1);
                    geohash = cursor.getString(2);

                    geohashes.put(poiId, geohash);

                    cursor.moveToNext();
                }
                // Close the Cursor object
                cursor.close();
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return geohashes;
    }

    /**
     * Ids that are not in the table are simply absent from the result. A null array throws inside
     * the try, and the method returns an empty map.
     */
    public HashMap<String, ContainerPOI> getPoisByIds(final String[] poiIds) {
        System.nanoTime();

        final HashMap<String, ContainerPOI> pois = new HashMap<>();

        try {
            openDatabase();

            if (database.isOpen()) {
                String poiId;
                String geohash;
                long lastUsed;

                // One placeholder is added per id, so three ids give "poi_id IN (?,?,?)" bound to
                // those three values. This keeps the ids out of the SQL text.
                String whereClause = "poi_id IN (" + TextUtils.join(",", Collections.nCopies(poiIds.length, "?")) + ")";

                Cursor cursor = database.query("pois_table", columns, whereClause, poiIds, null, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    poiId = cursor.getString(1);
                    geohash = cursor.getString(2);
                    lastUsed = cursor.getLong(3);

                    pois.put(poiId, new ContainerPOI(poiId, geohash, lastUsed));

                    cursor.moveToNext();
                }
                // Close the Cursor object
                cursor.close();
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return pois;
    }

    /**
     * Removes every row in one statement, without a transaction. SQLite's AUTOINCREMENT counter
     * for _id is not reset by this delete.
     */
    public void clear() {
        try {
            openDatabase();

            if (database.isOpen())
                database.delete("pois_table", null, null);
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }
    }

    /**
     * Mark several entries as recently used
     * @param poiIds
     * - poi ID's of records to mark as used
     * @return
     * - number of entries that were marked as used
     */
    public int markUsed(final String[] poiIds) {
        // Counts rows changed, not ids given. This can exceed poiIds.length when several rows
        // share one poi_id, because that column is not unique.
        int numberOfPOIsMarkedAsUsed = 0;

        System.nanoTime();

        try {
            openDatabase();

            if (database.isOpen()) {
                // Construct where clause with the correct number of question marks dynamically
                String whereClause = "poi_id IN (" + TextUtils.join(",", Collections.nCopies(poiIds.length, "?")) + ")";

                ContentValues values = new ContentValues();
                // A single timestamp is taken once, so all matched rows receive the same last_used
                // value.
                values.put("last_used", System.currentTimeMillis());

                // Update ContentValues for list of IDs
                numberOfPOIsMarkedAsUsed = database.update("pois_table", values, whereClause, poiIds);
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return numberOfPOIsMarkedAsUsed;
    }

    /**
     * Delete records from the database which have not been used since the provided timestamp
     * @param timestamp
     * - timestamp (expressed in milliseconds) to use as a cutoff for record removal
     */
    public void deleteOlderThan(long timestamp) {
        System.nanoTime();

        try {
            openDatabase();

            if (database.isOpen()) {
                // Initiate transaction which includes all subsequent statements
                database.beginTransaction();
        
                // Delete records with last_used time older than provided timestamp
                String where = "last_used < " + timestamp;
                // The comparison is strict: with a cutoff of 1000, a row with last_used 999 is
                // deleted and one with 1000 is kept.
                database.delete("pois_table", where, null);

                // Mark transactions as successful
                database.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    // endTransaction commits only if setTransactionSuccessful was reached,
                    // otherwise it rolls the delete back. It must run before close.
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception err) {
            }
        }
    }

    /**
     * Insert the given POIs into the database
     * @return
     * - number of records in POIs table after the insert
     */
    public long insertAll(final ArrayList<ContainerPOI> containers) {
        // The return value is the whole table size, not the number inserted. For example, 10
        // existing rows plus 3 inserted gives 13. If any insert fails, the transaction is rolled
        // back, none of the batch is kept, and 0 is returned.
        long numberOfPOIs = 0;
        
        System.nanoTime();

        try {
            openDatabase();

            if (database.isOpen()) {
                // Initiate transaction which includes all subsequent statements
                database.beginTransaction();

                // Prepare statement to execute sql query
                String sqlSnippet = "insert into pois_table (poi_id, geohash, last_used) values (?, ?, ?)";
                // The statement is compiled once and reused for every row. clearBindings resets it
                // after each insert so values do not carry over to the next row.
                SQLiteStatement statement = database.compileStatement(sqlSnippet);

                // Execute query for each POI record
                for (ContainerPOI container : containers) {
                    statement.bindString(1, container.getPoiId());
                    statement.bindString(2, container.getGeohash());
                    statement.bindDouble(3, container.getLastUsed());

                    statement.executeInsert();
                    statement.clearBindings();
                }

                // Mark transactions as successful
                database.setTransactionSuccessful();

                // Counted on the same connection before endTransaction, so the total already
                // includes this batch's uncommitted rows.
                numberOfPOIs = DatabaseUtils.queryNumEntries(database, "pois_table");
            }
        }
        catch (IllegalStateException ise) {
        }
        catch (SQLException sqle) {
        }
        catch (Exception err) {
        }
        finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception err) {
            }
        }

        return numberOfPOIs;
    }

    public void openDatabase()
            throws SQLException {
        // Passes the cached key to SQLCipher to unlock the file. Each call replaces the field with
        // the connection it returns.
        this.database = getWritableDatabase(userId);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // poi_id has no unique constraint, so repeated inserts of one id create separate rows,
        // each with its own _id.
        db.execSQL("create table pois_table(_id integer primary key autoincrement, poi_id text not null, " +
                "geohash text not null, last_used integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version change discards all stored rows and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS pois_table");
        db.execSQL("create table pois_table(_id integer primary key autoincrement, poi_id text not null, " +
                "geohash text not null, last_used integer default 0);");
    }

    @Override
    public void close() {
        // The field is null until openDatabase has run.
        if (database != null) database.close();
    }
}
