/*
 * Keeps client points of interest in one SQLCipher-encrypted table, client_pois_table, and offers
 * a bulk insert, lookups by set and tile ids, a purge by last_used age and an existence check for
 * a set. Each public operation opens the database with the instance passphrase, stores the handle
 * in the database field, does its work and closes the handle in its finally block, so no
 * connection is kept between calls. The passphrase is cached in a static field once an instance
 * has fetched it from PassphraseProvider. Rows are turned into ContainerClientPoi objects through
 * the fixed indexes of the columns array. Exceptions are caught and dropped, so a failed call
 * mostly returns its starting value: 0, false, an empty list, or the tile list as far as it was
 * filtered.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class ClientPoiDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every instance; filled by the first constructor that finds it null, and reused by
     * later constructors so the passphrase is fetched only while it is still null.
     */
    public static String sharedPassphrase;

    /**
     * Handed to every getWritableDatabase and getReadableDatabase call to open the encrypted file.
     */
    public final String passphrase;
    /**
     * Projection for every query; the read loops use the hard-coded cursor indexes of this order,
     * so reordering it means updating each getString, getDouble and getLong call.
     */
    public static final String[] columns = {
            "_id",                  // 0 integer
            "poi_id",               // 1 text
            "set_id",               // 2 text
            "poi_name",             // 3 text
            "poi_latitude",         // 4 real number
            "poi_longitude",        // 5 real number
            "geohash",              // 6 text
            "tile_id",              // 7 text
            "last_used"             // 8 integer
    };

    /**
     * Holds only the handle opened by the latest operation; each method overwrites it, and close()
     * affects just that handle.
     */
    public SQLiteDatabase database;

    public ClientPoiDatabase(Context context) {
        // Opens client_pois.db at schema version 1; the migration hook may be null, in which case
        // none is attached.
        super(context, "client_pois.db", null, 1, createCipherHook(context));
        String shared = ClientPoiDatabase.sharedPassphrase;
        if (shared == null) {
            String p = (String) PassphraseProvider.getSignatureHash(context).first;
            ClientPoiDatabase.sharedPassphrase = p;
            this.passphrase = p;
        } else {
            this.passphrase = shared;
        }
        context.getDatabasePath("client_pois.db").getPath();
    }

    /**
     * Returns null unless DeviceStats.markOnce reports true for this database name; otherwise it
     * reuses the single static hook from StorageCleaner and replaces its context with the
     * caller's.
     */
    private static CipherMigrationHook createCipherHook(Context context) {
        if (!DeviceStats.markOnce(context, "client_pois.db")) return null;
        CipherMigrationHook hook = StorageCleaner.cipherHook;
        hook.context = context;
        return hook;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Column order matches the columns array; last_used falls back to 0 when an insert omits
        // it.
        db.execSQL("create table client_pois_table(" +
                "_id integer primary key autoincrement, " +
                "poi_id text not null, " +
                "set_id text not null, " +
                "poi_name text not null, " +
                "poi_latitude real not null, " +
                "poi_longitude real not null, " +
                "geohash text not null, " +
                "tile_id text not null, " +
                "last_used integer default 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and recreates the same schema as onCreate, so both
        // table definitions have to be changed together.
        db.execSQL("DROP TABLE IF EXISTS client_pois_table");
        db.execSQL("create table client_pois_table(" +
                "_id integer primary key autoincrement, " +
                "poi_id text not null, " +
                "set_id text not null, " +
                "poi_name text not null, " +
                "poi_latitude real not null, " +
                "poi_longitude real not null, " +
                "geohash text not null, " +
                "tile_id text not null, " +
                "last_used integer default 0);");
    }

    @Override
    public final void close() {
        if (database != null) database.close();
    }

    @SuppressWarnings("ConstantConditions")
    public final long insertPois(ArrayList<ContainerClientPoi> contentValues) {
        System.nanoTime();
        long result = 0;
        try {
            // Returns the table's total row count after the insert, not the number inserted: with
            // 10 rows stored and 3 given, the result is 13.
            database = getWritableDatabase(passphrase);
            if (database.isOpen()) {
                database.beginTransaction();
                
                // One compiled statement is reused for all rows, with clearBindings after each
                // insert so that no value is carried over to the next row.
                SQLiteStatement statement = database.compileStatement(
                        "insert into client_pois_table (poi_id, set_id, poi_name, poi_latitude, " +
                        "poi_longitude, geohash, tile_id, last_used) values (?, ?, ?, ?, ?, ?, " +
                            "?, ?)");
                
                // An empty list inserts nothing, but the commit and the row count still run.
                for (ContainerClientPoi cc : contentValues) {
                    statement.bindString(1, cc.getPoiId());
                    statement.bindString(2, cc.getSetId());
                    statement.bindString(3, cc.getName());
                    statement.bindDouble(4, cc.getLatitude());
                    statement.bindDouble(5, cc.getLongitude());
                    statement.bindString(6, cc.getGeohash());
                    statement.bindString(7, cc.getGeotileId());
                    statement.bindDouble(8, cc.getLastUsed());

                    statement.executeInsert();
                    statement.clearBindings();
                }
                // Marks the transaction for commit; if an insert throws first, endTransaction in
                // the finally block rolls back every row of this batch.
                database.setTransactionSuccessful();
                result = DatabaseUtils.queryNumEntries(database, "client_pois_table");
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    public final List removeTileIdsForSet(String setId, ArrayList tileIds) {
        System.nanoTime();
        try {
            // Removes from the caller's list, in place, each tile id that already has a row for
            // the set, and returns that same list; for tileIds [a, b, c] and stored rows with
            // tiles a, a, c the result is [b].
            database = getReadableDatabase(passphrase);
            if (database.isOpen()) {
                // LIKE compares as a pattern, so % or _ in setId act as wildcards and ASCII letter
                // case is ignored.
                Cursor cursor = database.query("client_pois_table", columns, "set_id LIKE ?", new String[]{setId}, null, null, null);
                
                cursor.moveToFirst();
                // Stops early once the list is empty; ArrayList.remove drops one matching element
                // per row, so a duplicated id needs as many rows to disappear.
                while (!cursor.isAfterLast() && tileIds.size() > 0) {
                    String tileId = cursor.getString(7);
                    tileIds.remove(tileId);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return tileIds;
    }

    @SuppressWarnings("ConstantConditions")
    public final ArrayList<ContainerClientPoi> getPoisByTileIds(List tileIds) {
        ArrayList<ContainerClientPoi> pois = ListFactory.create();
        try {
            database = getReadableDatabase(passphrase);
            if (database.isOpen()) {
                
                // Adds one placeholder per id; three ids give tile_id IN (?,?,?), bound in list
                // order.
                String selection = "tile_id IN (" + TextUtils.join(",", Collections.nCopies(tileIds.size(), "?")) + ")";
                
                // Every element must be a String, or toArray throws ArrayStoreException, which is
                // caught, and the result is an empty list.
                String[] values = (String[]) tileIds.toArray(new String[0]);
                Cursor cursor = database.query("client_pois_table", columns, selection, values, null, null, null);
                cursor.moveToFirst();
                
                while (!cursor.isAfterLast()) {
                    // The constructor takes set_id before poi_id and geohash before the
                    // coordinates, so the cursor indexes do not follow the column order here.
                    pois.add(new ContainerClientPoi(cursor.getString(2), cursor.getString(1), cursor.getString(3),
                            cursor.getString(6), cursor.getDouble(4), cursor.getDouble(5), cursor.getString(7),
                            cursor.getLong(8)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return pois;
    }

    @SuppressWarnings("ConstantConditions")
    public final ArrayList<ContainerClientPoi> getPoisBySetIds(List setIds) {
        ArrayList<ContainerClientPoi> pois = ListFactory.create();
        try {
            database = getReadableDatabase(passphrase);
            if (database.isOpen()) {
                
                // Same placeholder scheme as the tile query, applied to set_id.
                String selection = "set_id IN (" + TextUtils.join(",", Collections.nCopies(setIds.size(), "?")) + ")";
                
                String[] values = (String[]) setIds.toArray(new String[0]);
                Cursor cursor = database.query("client_pois_table", columns, selection, values, null, null, null);
                cursor.moveToFirst();
                
                while (!cursor.isAfterLast()) {
                    pois.add(new ContainerClientPoi(cursor.getString(2), cursor.getString(1), cursor.getString(3),
                            cursor.getString(6), cursor.getDouble(4), cursor.getDouble(5), cursor.getString(7),
                            cursor.getLong(8)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return pois;
    }

    @SuppressWarnings("ConstantConditions")
    public final ArrayList<ContainerClientPoi> getPoisBySetAndTileIds(String setId, ArrayList tileIds) {
        ArrayList<ContainerClientPoi> pois = ListFactory.create();
        try {
            database = getReadableDatabase(passphrase);
            if (database.isOpen()) {
                
                // Placeholder order is the set id first, then one per tile id, which the values
                // array has to follow.
                String selection = "set_id LIKE ? AND tile_id IN (" + TextUtils.join(",", Collections.nCopies(tileIds.size(), "?")) + ")";
                
                String[] tileValues = (String[]) tileIds.toArray(new String[0]);
                // the set id is bound first, followed by the tile ids
                String[] values = new String[tileValues.length + 1];
                // String.valueOf turns a null set id into the text null rather than an SQL NULL.
                values[0] = String.valueOf(setId);
                System.arraycopy(tileValues, 0, values, 1, tileValues.length);
                Cursor cursor = database.query("client_pois_table", columns, selection, values, null, null, null);
                cursor.moveToFirst();
                
                while (!cursor.isAfterLast()) {
                    pois.add(new ContainerClientPoi(cursor.getString(2), cursor.getString(1), cursor.getString(3),
                            cursor.getString(6), cursor.getDouble(4), cursor.getDouble(5), cursor.getString(7),
                            cursor.getLong(8)));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return pois;
    }

    public final int deleteLastUsedBefore(long time) {
        System.nanoTime();
        int affectedRows = 0;
        try {
            database = getWritableDatabase(passphrase);
            if (database.isOpen()) {
                database.beginTransaction();
                // The long is concatenated into the clause; for time 1000 this gives last_used <
                // 1000, which also removes rows that kept the default last_used of 0.
                String criteria = "last_used < " + time;
                // The delete returns the number of matching rows; it is returned only after the
                // transaction is marked successful and committed in the finally block.
                affectedRows = database.delete("client_pois_table", criteria, null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return affectedRows;
    }

    @SuppressWarnings("ConstantConditions")
    public final boolean hasPoisForSet(String setId) {
        System.nanoTime();
        boolean result = false;
        try {
            database = getReadableDatabase(passphrase);
            if (database.isOpen()) {
                // The limit of "1" means at most one row is read, and moveToFirst is true exactly
                // when the set has a stored row.
                Cursor cursor = database.query("client_pois_table", columns, "set_id LIKE ?", new String[]{setId}, null, null, null, "1");
                result = cursor.moveToFirst();
                cursor.close();
            }
        } catch (IllegalStateException ignore) {
        } catch (SQLException ignore) {
        } catch (Exception ignore) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return result;
    }
}
