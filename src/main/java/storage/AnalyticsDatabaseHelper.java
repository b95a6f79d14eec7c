/*
 * Stores analytics entries as serialised JSON text in an encrypted SQLCipher table, and tracks
 * each row's delivery state with two flags, sl_queued and sl_sent. Rows enter through insert with
 * both flags at 0. fetchUnsent turns pending rows into AnalyticsModel objects and sets their
 * sl_queued flag. markProcessed later clears sl_queued and sets sl_sent for the given analytics
 * ids. Each data operation opens the database with the passphrase, keeps it in the shared database
 * field, closes it in a finally block and swallows exceptions, so a failure gives an empty or zero
 * result.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import app.container.ContainerAnalytics;
import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static and shared by all instances: the first constructor fills it from the signature hash,
     * and later instances reuse it instead of computing it again.
     */
    public static String cachedPassword;
    public final String password;
    public SQLiteDatabase database;
    /**
     * fetchUnsent relies on this order, reading index 1 as analytics_id and index 2 as serialised,
     * so reordering these entries changes what it reads.
     */
    public static final String[] columns = {
            "_id",
            "analytics_id",
            "serialised",
            "timestamp",
            "offset",
            "sl_queued",
            "sl_sent"
    };

    public AnalyticsDatabaseHelper(Context context) {
        super(context, "analytics_serialised.db", null, 1, hookFor(context));
        String cached;
        if ((cached = cachedPassword) == null) {
            cachedPassword = this.password = (String) PassphraseProvider.getSignatureHash(context).first;
        } else {
            this.password = cached;
        }

        context.getDatabasePath("analytics_serialised.db").getPath();
    }

    // Supplies the cipher hook only when the database file needs it.
    private static CipherMigrationHook hookFor(Context context) {
        // The shared StorageCleaner.cipherHook is handed over only when DeviceStats.markOnce
        // returns true, and its context is overwritten first; otherwise the helper opens with no
        // hook.
        if (DeviceStats.markOnce(context, "analytics_serialised.db")) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            hook.context = context;
            return hook;
        }
        return null;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(
                "create table analytics_serialised_table(_id integer primary key autoincrement, analytics_id text not null, serialised text not null, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change discards every stored row, queued or sent, and rebuilds the empty
        // table.
        database.execSQL("DROP TABLE IF EXISTS analytics_serialised_table");
        database.execSQL(
                "create table analytics_serialised_table(_id integer primary key autoincrement, analytics_id text not null, serialised text not null, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    public final long insert(ContainerAnalytics entry) {
        System.nanoTime();
        long count = 0L;

        try {
            SQLiteDatabase db;
            // The opened handle is stored in the field so that the finally block can close it.
            if ((db = this.database = this.getWritableDatabase(this.password)).isOpen()) {
                SQLiteStatement statement = db.compileStatement(
                        "insert into analytics_serialised_table (analytics_id, serialised, timestamp, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?)");
                statement.bindString(1, entry.analyticsId);
                statement.bindString(2, entry.serialised);
                statement.bindLong(3, entry.timestamp);
                statement.bindLong(4, entry.offset);
                // Both flags start at 0, which makes the new row match the pending filter in
                // fetchUnsent.
                statement.bindDouble(5, 0.0D);
                statement.bindDouble(6, 0.0D);
                statement.executeInsert();
                // The result is the table's total row count after the insert, not the new row id;
                // it stays 0 if the database is not open or any step throws.
                count = DatabaseUtils.queryNumEntries(this.database, "analytics_serialised_table");
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            } catch (Exception e) {
            }

        }
        return count;
    }

    // Returns all pending models and marks them as queued.
    public final ArrayList<AnalyticsModel> fetchUnsent() {
        ArrayList list = ListFactory.create();

        try {
            if ((this.database = this.getWritableDatabase(this.password)).isOpen()) {
                // Reading and flagging happen in one transaction, so the rows that get marked
                // queued are the same rows that were returned.
                this.database.beginTransaction();
                Cursor cursor = this.database.query("analytics_serialised_table", columns, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);
                Gson gson = new Gson();
                // On an empty result isAfterLast is already true, so the loop is skipped, the list
                // stays empty and the update changes no rows.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    AnalyticsModel model = (AnalyticsModel) gson.fromJson(cursor.getString(2), AnalyticsModel.class);
                    // The id from the column replaces any id in the JSON, and markProcessed later
                    // matches rows by this value.
                    model.setAnalyticsId(cursor.getString(1));
                    list.add(model);
                    cursor.moveToNext();
                }

                cursor.close();
                ContentValues values = new ContentValues();
                values.put("sl_queued", Integer.valueOf(1));
                this.database.update("analytics_serialised_table", values, "sl_queued = 0 AND sl_sent = 0", null);
                // If anything throws before this line, endTransaction rolls back and no row is
                // marked queued, yet the models read so far are still returned.
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e) {
            }

        }
        return list;
    }

    public final int markProcessed(ArrayList<AnalyticsModel> models, boolean sent) {
        System.nanoTime();
        int updated = 0;

        try {
            if ((this.database = this.getWritableDatabase(this.password)).isOpen()) {
                this.database.beginTransaction();
                int size = models.size();
                // Builds one placeholder per model, so for three models this gives "analytics_id
                // IN (?,?,?)", bound to their ids in list order.
                String selection = "analytics_id IN (" + TextUtils.join(",", Collections.<String>nCopies(size, "?")) + ")";
                String[] ids = new String[size];

                for (int i = 0; i < size; ++i) {
                    ids[i] = ((AnalyticsModel) models.get(i)).getAnalyticsId();
                }

                ContentValues values = new ContentValues();
                values.put("sl_queued", Integer.valueOf(0));
                // With sent false, both flags return to 0 and fetchUnsent will return the rows
                // again. With sent true, the rows stay out of every later fetch.
                values.put("sl_sent", Integer.valueOf(sent ? 1 : 0));
                // analytics_id is not unique, so the count is of matching rows and can exceed
                // models.size().
                updated = this.database.update("analytics_serialised_table", values, selection, ids);
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e) {
            }

        }
        return updated;
    }

    public final void deleteOlderThan(long timestamp) {
        System.nanoTime();

        try {
            if ((this.database = this.getWritableDatabase(this.password)).isOpen()) {
                this.database.beginTransaction();
                // The value is concatenated as a number and the comparison is strict: with 1000, a
                // row at 999 is removed and a row at 1000 is kept, whatever its flags.
                String selection = "timestamp < " + timestamp;
                this.database.delete("analytics_serialised_table", selection, null);
                this.database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e) {
            }

        }
    }

    public final void deleteAll() {
        try {
            if ((this.database = this.getWritableDatabase(this.password)).isOpen()) {
                // A null where clause removes every row, and this runs without a transaction.
                this.database.delete("analytics_serialised_table", null, null);
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public final void close() {
        // The field is null until an operation has opened the database.
        if (this.database != null) this.database.close();
    }
}
