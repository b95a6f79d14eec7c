/*
 * Stores postcode and tile classification rows in a single table inside a SQLCipher-encrypted
 * SQLite file, and lets callers wipe, bulk-insert and look them up. Every public operation opens a
 * connection with the shared passphrase, keeps it in the database field, and closes it in a
 * finally block before returning. Exceptions are swallowed, so callers only see a default result:
 * zero, null, or an unchanged or partly filtered list. Lookups only consider rows whose
 * classification id matches one fixed value, which is the same in both queries.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.store.PassphraseProvider;
import app.util.DeviceStats;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class ClassificationDatabase extends SQLiteOpenHelper {

    /**
     * The order sets the cursor indices the read methods rely on: tile_id is index 6, nuts_1
     * through lau_2 are 7 to 11, and last_used is 12.
     */
    public static final String[] columnNames;

    /**
     * The same name is passed to the parent helper and used as the key for DeviceStats.markOnce,
     * so both refer to one file.
     */
    private static final String DATABASE_NAME = "cv_classification.db";

    /**
     * Static, so the first instance fetches the passphrase and every later instance in the process
     * reuses it without asking the provider again.
     */
    public static String cachedDatabaseKey;
    /**
     * Raising this value makes the helper run onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 2;

    static {
        columnNames = new String[] { "_id", "classification_id", "postcode", "acorn_code", "ons_code", "experian_code", "tile_id", "nuts_1", "nuts_2", "nuts_3", "lau_1", "lau_2", "last_used" };
    }

    /**
     * Passed to every getWritableDatabase and getReadableDatabase call, because the encrypted file
     * can only be opened with this key.
     */
    public final String password;

    /**
     * Holds only the most recently opened connection, since each method overwrites it.
     */
    public SQLiteDatabase database;

    public ClassificationDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, attachHook(context));

        if (cachedDatabaseKey == null) {
            // The key is the first element of the pair returned by the provider, and it is stored
            // in the static cache at the same time.
            this.password = cachedDatabaseKey = PassphraseProvider.getSignatureHash(context).first;
        } else {
            this.password = ClassificationDatabase.cachedDatabaseKey;
        }
        context.getDatabasePath(DATABASE_NAME).getPath();
    }

    // Supplies the shared cipher hook only when DeviceStats reports it for this database file.
    private static CipherMigrationHook attachHook(final Context context) {
        // When markOnce returns false, the helper gets no hook.
        if(DeviceStats.markOnce(context, DATABASE_NAME)) {
            // The hook is one shared static object, so each construction that receives it
            // overwrites its context with the newest one.
            CipherMigrationHook cipherMigrationHook = StorageCleaner.cipherHook;
            cipherMigrationHook.context = context;

            return cipherMigrationHook;
        } else
            return null;
    }

    /**
     * Deletes every row because the where clause is null, and leaves the table schema in place.
     * The method returns nothing, so a failed delete is not visible to the caller.
     */
    public final void clearTable() {
        try {
            this.database = this.getWritableDatabase(this.password);
            if (this.database.isOpen()) {
                this.database.delete("cv_classification_table", null, null);
            }
        }
        catch (final IllegalStateException ex) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex2) {
                // ignored
            }
        }
        catch (final SQLException ex4) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex5) {
                // ignored
            }
        }
        catch (final Exception ex7) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex8) {
                // ignored
            }
        }
        finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex9) {
                // ignored
            }
        }
    }

    /**
     * Returns the table's total row count after the insert, not the number of rows added. For
     * example, 5 existing rows plus a list of 3 returns 8. An empty list commits nothing and
     * returns the current count. Any failure returns 0.
     */
    public final long insertClassifications(final ArrayList<ContainerClassification> list) {
        long n = 0L;
        System.nanoTime();
        try {
            this.database = this.getWritableDatabase(this.password);
            if (this.database.isOpen()) {
                // All rows go in as one transaction. An exception in the loop happens before
                // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                this.database.beginTransaction();
                // Compiled once and reused for every element. This avoids parsing the SQL again
                // for each row.
                final SQLiteStatement compileStatement = this.database.compileStatement("insert into cv_classification_table (classification_id, postcode, acorn_code, ons_code, experian_code, tile_id, nuts_1, nuts_2, nuts_3, lau_1, lau_2, last_used) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (final ContainerClassification containerClassification : list) {
                    compileStatement.bindString(1, containerClassification.getClassificationId());
                    compileStatement.bindString(2, containerClassification.getPostcode());
                    compileStatement.bindLong(3, containerClassification.getAcornCode());
                    compileStatement.bindString(4, containerClassification.getOnsCode());
                    compileStatement.bindString(5, containerClassification.getExperianCode());
                    compileStatement.bindString(6, containerClassification.getTileId());
                    compileStatement.bindString(7, containerClassification.getNuts1());
                    compileStatement.bindString(8, containerClassification.getNuts2());
                    compileStatement.bindString(9, containerClassification.getNuts3());
                    compileStatement.bindString(10, containerClassification.getLau1());
                    compileStatement.bindString(11, containerClassification.getLau2());
                    // Bound as a double into an integer-affinity column. SQLite stores a
                    // whole-number real as an integer, and findByPostcode reads it back with
                    // getLong.
                    compileStatement.bindDouble(12, containerClassification.getLastUsed());
                    compileStatement.executeInsert();
                    // Resets the parameters between rows. All twelve are bound again on the next
                    // pass.
                    compileStatement.clearBindings();
                }
                this.database.setTransactionSuccessful();
                // Counted inside the open transaction, so the total already includes this batch's
                // uncommitted rows.
                n = DatabaseUtils.queryNumEntries(this.database, "cv_classification_table");
            }
        }
        catch (final IllegalStateException ex) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            }
            catch (final Exception ex2) {
                // ignored
            }
        }
        catch (final SQLException ex4) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            }
            catch (final Exception ex5) {
                // ignored
            }
        }
        catch (final Exception ex7) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            }
            catch (final Exception ex8) {
                // ignored
            }
        }
        finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            }
            catch (final Exception ex11) {
                // ignored
            }
        }
        return n;
    }

    @Override
    public final void close() {
        // Closes only the last connection stored by a method call; before any method has run the
        // field is still null and there is nothing to close.
        if (this.database != null) this.database.close();
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // _id is assigned automatically. acorn_code and last_used default to 0, and every text
        // column must be non-null.
        sqLiteDatabase.execSQL("create table cv_classification_table(_id integer primary key autoincrement, classification_id text not null, postcode text not null, acorn_code integer default 0, ons_code text not null, experian_code text not null, tile_id text not null, nuts_1 text not null, nuts_2 text not null, nuts_3 text not null, lau_1 text not null, lau_2 text not null, last_used integer default 0);");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Runs for any version change and ignores oldVersion and newVersion. Stored rows are
        // discarded, not migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS cv_classification_table");
        sqLiteDatabase.execSQL("create table cv_classification_table(_id integer primary key autoincrement, classification_id text not null, postcode text not null, acorn_code integer default 0, ons_code text not null, experian_code text not null, tile_id text not null, nuts_1 text not null, nuts_2 text not null, nuts_3 text not null, lau_1 text not null, lau_2 text not null, last_used integer default 0);");
    }

    // Removes every tile id that already has a stored acorn classification.
    public final List removeKnownTileIds(final ArrayList<String> list) {
        System.nanoTime();
        try {
            this.database = this.getReadableDatabase(this.password);
            if (this.database.isOpen()) {
                // LIKE without wildcards matches the whole value, ignoring ASCII case. Every
                // column is fetched, but only index 6 is read.
                final Cursor query = this.database.query("cv_classification_table", ClassificationDatabase.columnNames, "classification_id LIKE ?", new String[] { "acorn" }, null, null, null);
                // The loop stops early once the list is empty. Each matching row removes one
                // occurrence: with [t1, t1, t2] and one t1 row, the result is [t1, t2].
                for (query.moveToFirst(); !query.isAfterLast() && list.size() > 0; query.moveToNext()) {
                    list.remove(query.getString(6));
                }
                query.close();
            }
        }
        catch (final IllegalStateException ex) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex4) {
                // ignored
            }
        }
        catch (final SQLException ex2) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex4) {
                // ignored
            }
        }
        catch (final Exception ex3) {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex4) {
                // ignored
            }
        }
        finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex5) {
                // ignored
            }
        }
        // Returns the same list the caller passed in, modified in place. If an error occurs
        // partway, it is only partly filtered.
        return list;
    }

    public final ContainerClassification findByPostcode(final String postcode) {
        ContainerClassification containerClassification = null;
        System.nanoTime();
        try {
            this.database = this.getReadableDatabase(this.password);
            if (this.database.isOpen()) {
                // The postcode is also matched with LIKE, so % or _ in the argument act as
                // wildcards, and case is ignored for ASCII. The limit "1" has no ordering, so with
                // several matches, which row is returned is not defined.
                final Cursor query = this.database.query("cv_classification_table", ClassificationDatabase.columnNames, "classification_id LIKE ? AND postcode LIKE ?", new String[] { "acorn", postcode }, null, null, null, "1");
                if (query.moveToFirst()) {
                    // The constructor's argument order differs from the column order: last_used
                    // (index 12) comes right after tile_id, before nuts_1 through lau_2.
                    containerClassification = new ContainerClassification(query.getString(1), query.getString(2), query.getInt(3), query.getString(4), query.getString(5), query.getString(6), query.getLong(12), query.getString(7), query.getString(8), query.getString(9), query.getString(10), query.getString(11));
                }
                query.close();
            }
        }
        catch (final IllegalStateException ex) {
            // ignored; the database is closed below
        }
        catch (final SQLException ex2) {
            // ignored; the database is closed below
        }
        catch (final Exception ex3) {
            // ignored; the database is closed below
        }
        finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            catch (final Exception ex12) {
                // ignored
            }
        }
        // Null means either no match or a swallowed failure.
        return containerClassification;
    }
}
