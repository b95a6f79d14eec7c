/*
 * Keeps a SQLCipher-encrypted table of sessions, each naming an activity and a fragment, and moves
 * every row through a pending, queued and sent cycle. insertSession writes new rows with both
 * flags at 0. loadUnsentSessions returns every pending row, oldest first, and flags those rows
 * queued in the same transaction. updateSentStatus and releaseSessions then clear the queued flag
 * by session id, either marking rows sent or returning them to pending. Each operation opens the
 * database with the cached passphrase, stores the handle in the shared database field, drops any
 * exception, and closes the handle before it returns.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.norrilor.serendipity.internal.application.model.ContainerSession;
import com.norrilor.serendipity.internal.servicelayer.serialisable.session.RetrofitSession;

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

public final class SessionDatabase extends SQLiteOpenHelper {
    /**
     * Column order sets the cursor indexes that loadUnsentSessions reads: index 0 is _id, 1 is
     * session_id, and so on up to 9 for sl_sent.
     */
    public static final String[] sessionColumns = {"_id", "session_id", "activity_name", "fragment_name", "activity_hash", "started", "timestamp", "offset", "sl_queued", "sl_sent"};
    /**
     * Shared by every SessionDatabase instance once the first constructor fills it; StateDatabase
     * keeps its own separate copy.
     */
    public static String cachedPassphrase;
    /**
     * Holds the handle from the most recent getWritableDatabase call; each operation replaces it
     * and closes it, so calls on one instance must not run at the same time.
     */
    public SQLiteDatabase database;
    public final String passphrase;

    // Supplies the database hook only when the check for this database file passes.
    private static CipherMigrationHook createHook(Context context) {
        if (DeviceStats.markOnce(context, "norrilor_session.db")) {
            // The hook object is shared, so setting its context here replaces whatever context an
            // earlier caller left on it.
            CipherMigrationHook holder = StorageCleaner.cipherHook;
            holder.context = context;
            return holder;
        }
        return null;
    }

    public SessionDatabase(Context context) {
        // Schema version 2; opening a file at any other version runs onUpgrade, which drops every
        // stored row.
        super(context, "norrilor_session.db", (SQLiteDatabase.CursorFactory) null, 2, createHook(context));
        String str = cachedPassphrase;
        // Only the first instance asks PassphraseProvider for the key; later instances reuse the
        // static value without computing it again.
        if (str == null) {
            String str2 = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedPassphrase = str2;
            this.passphrase = str2;
        } else {
            this.passphrase = str;
        }
        context.getDatabasePath("norrilor_session.db").getPath();
    }

    /**
     * Inserts one session as a pending row, with sl_queued and sl_sent both 0, without a
     * transaction; failures are dropped and the caller gets no result.
     */
    public final void insertSession(ContainerSession session) {
        System.nanoTime();
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                // A closed handle skips the insert, but the finally block below still runs.
                if (!this.database.isOpen()) {
                    return;
                }
                SQLiteStatement compileStatement = this.database.compileStatement("insert into norrilor_session_table (session_id, activity_name, fragment_name, activity_hash, started, timestamp, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                compileStatement.bindString(1, session.getSessionId());
                compileStatement.bindString(2, session.getActivityName());
                compileStatement.bindString(3, session.getFragmentName());
                compileStatement.bindLong(4, session.getActivityHash());
                // started is stored as 1 or 0 and is read back by comparing it with 1.
                compileStatement.bindLong(5, session.isStarted() ? 1L : 0L);
                compileStatement.bindLong(6, session.getTimestamp());
                compileStatement.bindLong(7, session.getOffset());
                compileStatement.bindDouble(8, 0.0d);
                compileStatement.bindDouble(9, 0.0d);
                compileStatement.executeInsert();
                DatabaseUtils.queryNumEntries(this.database, "norrilor_session_table");
            } catch (IllegalStateException e) {
            } catch (SQLException e2) {
            } catch (Exception e3) {
            }
        } finally {
            // Runs on every path, including the early return above.
            try {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            } catch (Exception e4) {
            }
        }
    }

    /**
     * Returns every pending session, oldest timestamp first, and flags those rows queued so a
     * later call does not return them again until updateSentStatus or releaseSessions clears the
     * flag.
     */
    public final ArrayList loadUnsentSessions() {
        ArrayList create = ListFactory.create();
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    // The select and the queued-flag update share one transaction, so they commit
                    // together or roll back together.
                    this.database.beginTransaction();
                    Cursor query = this.database.query("norrilor_session_table", sessionColumns, "sl_queued = 0 AND sl_sent = 0", null, null, null, "timestamp ASC");
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs and an empty list is returned.
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        ContainerSession containerSession = new ContainerSession();
                        containerSession.setSessionId(query.getString(1));
                        containerSession.setActivityName(query.getString(2));
                        containerSession.setFragmentName(query.getString(3));
                        containerSession.setActivityHash(query.getInt(4));
                        containerSession.setStarted(query.getInt(5) == 1);
                        containerSession.setTimestamp(query.getLong(6));
                        containerSession.setOffset(query.getLong(7));
                        create.add(containerSession);
                        query.moveToNext();
                    }
                    query.close();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sl_queued", (Integer) 1);
                    // Flags rows by the query's own where clause rather than by the ids just read.
                    this.database.update("norrilor_session_table", contentValues, "sl_queued = 0 AND sl_sent = 0", null);
                    this.database.setTransactionSuccessful();
                }
            } catch (IllegalStateException e) {
            } catch (SQLException e2) {
            } catch (Exception e3) {
            }
            // Reached after a normal run or a caught exception; when setTransactionSuccessful was
            // skipped, endTransaction rolls back the queued flags while the rows already read stay
            // in the returned list.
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
     * Clears the queued flag for the start and end session ids of each RetrofitSession and sets
     * sl_sent to 1 when z is true, or to 0 otherwise, which makes those rows pending again;
     * returns the number of rows changed, or 0 when a step fails.
     */
    public final int updateSentStatus(ArrayList arrayList, boolean z) {
        System.nanoTime();
        int i2 = 0;
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        RetrofitSession retrofitSession = (RetrofitSession) it.next();
                        // Each request adds two ids, so two sessions give four ids and the clause
                        // session_id IN (?,?,?,?).
                        arrayList2.add(retrofitSession.getSessionIdStart());
                        arrayList2.add(retrofitSession.getSessionIdEnd());
                    }
                    int size = arrayList2.size();
                    // One placeholder per id keeps the values bound as arguments instead of
                    // written into the SQL text.
                    String format = String.format("session_id IN (%s)", TextUtils.join(",", Collections.nCopies(size, "?")));
                    String[] strArr = new String[size];
                    for (int i3 = 0; i3 < size; i3++) {
                        strArr[i3] = (String) arrayList2.get(i3);
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sl_queued", (Integer) 0);
                    contentValues.put("sl_sent", Integer.valueOf(z ? 1 : 0));
                    // session_id is not unique in the schema, so one id can match several rows and
                    // the count can exceed the number of ids.
                    i2 = this.database.update("norrilor_session_table", contentValues, format, strArr);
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

    /**
     * Resets both flags on the given ContainerSession rows whatever their current state, returning
     * them to pending, and returns how many rows changed, or 0 when a step fails.
     */
    public final int releaseSessions(ArrayList arrayList) {
        System.nanoTime();
        int i2 = 0;
        try {
            try {
                this.database = getWritableDatabase(this.passphrase);
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    int size = arrayList.size();
                    String format = String.format("session_id IN (%s)", TextUtils.join(",", Collections.nCopies(size, "?")));
                    String[] strArr = new String[size];
                    for (int i3 = 0; i3 < size; i3++) {
                        strArr[i3] = ((ContainerSession) arrayList.get(i3)).getSessionId();
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sl_queued", (Integer) 0);
                    contentValues.put("sl_sent", (Integer) 0);
                    i2 = this.database.update("norrilor_session_table", contentValues, format, strArr);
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
        // The flag columns default to 0, so a row written without them starts pending.
        sQLiteDatabase.execSQL("create table norrilor_session_table(_id integer primary key autoincrement, session_id text not null, activity_name text not null, fragment_name text not null, activity_hash integer default 0, started integer default 0, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Any version change discards all sessions instead of migrating them.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS norrilor_session_table");
        sQLiteDatabase.execSQL("create table norrilor_session_table(_id integer primary key autoincrement, session_id text not null, activity_name text not null, fragment_name text not null, activity_hash integer default 0, started integer default 0, timestamp integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public final void close() {
        // Closes only the handle left by the last operation; each operation already closes its own
        // handle on exit.
        if (this.database != null) this.database.close();
    }
}
