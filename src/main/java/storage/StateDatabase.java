/*
 * Stores state records in a SQLCipher-encrypted table, taking each row through the same pending,
 * queued and sent cycle as the session store. insertStates writes a batch of pending rows in one
 * transaction. loadUnsentStates returns every pending row wrapped as a RetrofitState and flags
 * those rows queued. markStatesSent clears the queued flag by state id and records whether the
 * send succeeded. Each operation opens the database with a cached passphrase, keeps the handle in
 * the shared database field, drops any exception, and ends the transaction and closes the handle
 * before it returns.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class StateDatabase extends SQLiteOpenHelper {
    /**
     * Order matches the cursor indexes read in loadUnsentStates, from 1 for state_id through 6 for
     * offset.
     */
    public static final String[] stateColumns = {"_id", "state_id", "type", "state", "meta", "timestamp", "offset", "sl_queued", "sl_sent"};
    /**
     * Kept apart from SessionDatabase's copy; the first StateDatabase constructed fills it and
     * later instances reuse it.
     */
    public static String cachedPassphrase;
    public SQLiteDatabase database;
    public final String passphrase;

    // Supplies the database hook only when the check for this database file passes.
    private static CipherMigrationHook createHook(Context context) {
        if (DeviceStats.markOnce(context, "norrilor_state.db")) {
            // Setting context on the shared hook overwrites any context an earlier caller stored
            // there, including one set by the session database.
            CipherMigrationHook holder = StorageCleaner.cipherHook;
            holder.context = context;
            return holder;
        }
        return null;
    }

    public StateDatabase(Context context) {
        // Schema version 1; opening a file at any other version makes onUpgrade discard the table.
        super(context, "norrilor_state.db", (SQLiteDatabase.CursorFactory) null, 1, createHook(context));
        String str = cachedPassphrase;
        if (str == null) {
            String str2 = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedPassphrase = str2;
            this.passphrase = str2;
        } else {
            this.passphrase = str;
        }
        context.getDatabasePath("norrilor_state.db").getPath();
    }

    /**
     * Inserts each ContainerState as a pending row inside one transaction, so an exception partway
     * through rolls back the whole batch.
     */
    public final void insertStates(ArrayList arrayList) {
        System.nanoTime();
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    // Compiled once and reused for every row of the batch.
                    SQLiteStatement compileStatement = this.database.compileStatement("insert into norrilor_state_table (state_id, type, state, meta, timestamp, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)");
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ContainerState containerState = (ContainerState) it.next();
                        compileStatement.bindString(1, containerState.getStateId());
                        compileStatement.bindString(2, containerState.getType());
                        // The state flag is stored as 1 or 0 and is read back by comparing it with
                        // 1.
                        compileStatement.bindLong(3, containerState.isState() ? 1L : 0L);
                        compileStatement.bindString(4, containerState.getMeta());
                        compileStatement.bindLong(5, containerState.getTimestamp());
                        compileStatement.bindLong(6, containerState.getOffset());
                        compileStatement.bindDouble(7, 0.0d);
                        compileStatement.bindDouble(8, 0.0d);
                        compileStatement.executeInsert();
                        compileStatement.clearBindings();
                    }
                    // The count query runs after the transaction is marked successful, so a
                    // failure in it still lets endTransaction commit the inserts.
                    this.database.setTransactionSuccessful();
                    DatabaseUtils.queryNumEntries(this.database, "norrilor_state_table");
                }
            } catch (IllegalStateException e) {
            } catch (SQLException e2) {
            } catch (Exception e3) {
            }
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e4) {
            }
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
    }

    /**
     * Returns every pending state as a RetrofitState, in no set order because the query has no
     * ORDER BY, and flags those rows queued in the same transaction.
     */
    public final ArrayList loadUnsentStates() {
        ArrayList create = ListFactory.create();
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    Cursor query = this.database.query("norrilor_state_table", stateColumns, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        ContainerState containerState = new ContainerState();
                        containerState.setStateId(query.getString(1));
                        containerState.setType(query.getString(2));
                        containerState.setState(query.getInt(3) == 1);
                        containerState.setMeta(query.getString(4));
                        containerState.setTimestamp(query.getLong(5));
                        containerState.setOffset(query.getLong(6));
                        create.add(new RetrofitState(containerState));
                        query.moveToNext();
                    }
                    query.close();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sl_queued", (Integer) 1);
                    // Flags rows by the query's own where clause, not by the ids just read.
                    this.database.update("norrilor_state_table", contentValues, "sl_queued = 0 AND sl_sent = 0", null);
                    this.database.setTransactionSuccessful();
                }
            } catch (IllegalStateException e) {
            } catch (SQLException e2) {
            } catch (Exception e3) {
            }
            // If a step threw, the transaction was never marked successful, so endTransaction
            // undoes the queued flags while the states already read are still returned.
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e4) {
            }
            return create;
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
    }

    /**
     * Clears the queued flag for each RetrofitState's state id and sets sl_sent from z, so false
     * returns the rows to pending; returns the number of rows updated, or 0 when a step fails.
     */
    public final int markStatesSent(ArrayList arrayList, boolean z) {
        System.nanoTime();
        int i2 = 0;
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    int size = arrayList.size();
                    // One placeholder per state: three states give state_id IN (?,?,?), with the
                    // ids bound in list order.
                    String format = String.format("state_id IN (%s)", TextUtils.join(",", Collections.nCopies(size, "?")));
                    String[] strArr = new String[size];
                    for (int i3 = 0; i3 < size; i3++) {
                        strArr[i3] = ((RetrofitState) arrayList.get(i3)).getStateId();
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sl_queued", (Integer) 0);
                    contentValues.put("sl_sent", Integer.valueOf(z ? 1 : 0));
                    // state_id is not declared unique, so the count can exceed the size of the
                    // list.
                    i2 = this.database.update("norrilor_state_table", contentValues, format, strArr);
                    this.database.setTransactionSuccessful();
                }
            } catch (IllegalStateException e) {
            } catch (SQLException e2) {
            } catch (Exception e3) {
            }
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e4) {
            }
            return i2;
        } catch (Throwable th) {
            try {
                if (this.database.isOpen()) {
                    this.database.endTransaction();
                    this.database.close();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Flag columns default to 0, so new rows start pending; state_id, type and meta are
        // declared not null.
        sQLiteDatabase.execSQL("create table norrilor_state_table(_id integer primary key autoincrement, state_id text not null, type text not null, state integer default 0, meta text not null, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Dropping the table loses every stored state on any version change.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS norrilor_state_table");
        sQLiteDatabase.execSQL("create table norrilor_state_table(_id integer primary key autoincrement, state_id text not null, type text not null, state integer default 0, meta text not null, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public final void close() {
        // Closes only the last handle an operation left in the database field.
        if (this.database != null) this.database.close();
    }
}
