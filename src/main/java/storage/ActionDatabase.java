/*
 * Stores actions in one SQLCipher-encrypted table and tracks each action's lifecycle in integer
 * flag columns. Insert methods write every field of a ContainerAction. Readers rebuild
 * ContainerAction objects by fixed cursor index and re-parse the payload from the stored JSON with
 * Gson. Mark methods change flags by action id. Two reporting queues share one pattern: a
 * get...ToSend call returns unreported rows and flags them queued in the same transaction, and the
 * matching mark...Sent call later clears queued and records success, so those calls must come in
 * that order.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.journey.ListFactory;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileActionsReceived;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import app.store.PassphraseProvider;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import app.util.ImageCodec;
import app.util.DeviceStats;
import app.util.StringUtils;
import app.util.DateUtils;

/**
 * SQLCipher-backed store of actions in norrilor_action_table. Each public method opens its own
 * connection and closes it before returning, and every failure is swallowed, so callers get an
 * empty list, null or 0 rather than an exception.
 */
public final class ActionDatabase extends SQLiteOpenHelper {
    /**
     * Column order matches the table built in onCreate, and every reader depends on it: cursor
     * index 1 is action_id, 2 serialised, 7 bitmap, 12 to 16 the five actioned flags, 17
     * action_type and 20 received_timestamp. Index 0, _id, is selected but never copied into a
     * ContainerAction. Adding or reordering a column means changing the schema, this array and
     * every getX(n) call together.
     */
    public final static String[] columnNames =
        new String[]
             {"_id", "action_id", "serialised", "profile_name", "min_profile_version", "cvcql_version", "expiry", "bitmap", "timestamp",
              "action_timestamp", "error_timestamp", "offset", "actioned_queued", "actioned_displayed", "actioned_clicked", "actioned_dismissed", "actioned_foreground",
              "action_type", "action_version", "action_error", "received_timestamp", "error_queued", "error_sent", "sl_queued", "sl_sent"};

    private final static String DATABASE_NAME = "norrilor_action.db";
    /**
     * Changing this number runs onUpgrade, which drops the table, so every stored action is lost.
     */
    private final static int DATABASE_VERSION = 6;

    /**
     * Passphrase passed to SQLCipher on every open; it is copied from cachedKey when one is
     * already set.
     */
    public final String databaseKey;
    /**
     * Static, so the first construction in the process fixes the key for all later instances,
     * whatever context they are given.
     */
    public static String cachedKey;
    /**
     * Holds the connection from the most recent open. Each public method reassigns it and closes
     * it in its finally block, so it is normally closed between calls.
     */
    public SQLiteDatabase mDb;

    /**
     * Resolves the passphrase once per process and keeps it in databaseKey. Opening the file is
     * left to the individual methods.
     */
    public ActionDatabase (final Context context) {
        // The hook must exist before super runs, so prepareHook is static and can use only the
        // context argument, not instance fields.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, prepareHook(context));

        // The key is cached so it is fetched only once
        if (cachedKey == null) {
            // Only the first element of the returned pair is used, cast to String.
            databaseKey = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedKey = databaseKey;
        }
        else {
            databaseKey = cachedKey;
        }
        context.getDatabasePath(DATABASE_NAME).getPath();
    }

    // Hands the shared hook the context before the helper is built, or no hook if the check fails
    private static CipherMigrationHook prepareHook(final Context context) {
        CipherMigrationHook hook;
        // A hook is passed only when markOnce returns true for this database name. Otherwise the
        // helper is built with no hook.
        if (DeviceStats.markOnce(context, DATABASE_NAME)) {
            hook = StorageCleaner.cipherHook;
            // cipherHook is one shared static object, so each construction that reaches this line
            // overwrites its context with the latest one.
            hook.context = context;
        }
        else {
            hook = null;
        }
        return hook;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flag columns (actioned_*, error_*, sl_*) are integers used as 0/1 booleans, and bitmap
        // is a nullable blob of ImageCodec gzip bytes. expiry is compared with
        // System.currentTimeMillis, so it is in epoch milliseconds, like the action_timestamp and
        // error_timestamp values the mark methods write.
        db.execSQL("create table "
            + "norrilor_action_table(_id integer primary key autoincrement, action_id text not null, serialised text not null, profile_name text not null, min_profile_version integer default 0, "
            + "cvcql_version text not null, expiry integer default 0, bitmap blob, timestamp integer default 0, action_timestamp integer default 0, "
            + "error_timestamp integer default 0, offset integer default 0, "
            + "actioned_queued integer default 0, actioned_displayed integer default 0, actioned_clicked integer default 0, actioned_dismissed integer default 0, "
            + "actioned_foreground integer default 0, action_type text not null, action_version integer default 0, action_error integer default 0, "
            + "received_timestamp integer default 0, error_queued integer default 0, error_sent integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and its rows are discarded and an empty one is
        // created in their place.
        db.execSQL("DROP TABLE IF EXISTS norrilor_action_table");
        onCreate(db);
    }

    @Override
    public void close() {
        // mDb is null until one of the open methods has run.
        if (mDb != null) mDb.close();
    }

    public void openWritableDatabase() {
        // SQLCipher opens the file with databaseKey. If the key does not match, this throws, and
        // every caller's catch blocks absorb it.
        mDb = this.getWritableDatabase(databaseKey);
    }

    public void vacuum() {
        long startTime = System.nanoTime();
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                // Rebuilds the database file, which reclaims space left by rows whose images were
                // replaced with empty blobs.
                mDb.execSQL("VACUUM");
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            // Runs even when the open failed. mDb may still hold a connection an earlier call
            // already closed; then isOpen is false and nothing is closed.
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Always appends a new row and never looks for an existing action_id, so repeated calls store
     * duplicates. saveActionIfAbsent is the checked path.
     */
    public void insertAction(ContainerAction action) {
        long startTime = System.nanoTime();
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                // Parameter positions 1 to 24 follow the column list in this statement, not
                // columnNames, which begins with _id. Shifting one position moves every later bind
                // into the wrong column.
                SQLiteStatement insertStmt =
                    mDb.compileStatement("insert into norrilor_action_table (action_id, serialised, profile_name, min_profile_version, cvcql_version, expiry, bitmap, timestamp, " +
                        "action_timestamp, error_timestamp, offset, actioned_queued, actioned_displayed, actioned_clicked, actioned_dismissed, actioned_foreground, " +
                        "action_type, action_version, action_error, received_timestamp, error_queued, error_sent, sl_queued, sl_sent) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                insertStmt.bindString(1, action.getActionId());
                insertStmt.bindString(2, action.getSerialised());
                insertStmt.bindString(3, action.getProfileName());
                insertStmt.bindLong(4, action.getMinProfileVersion());
                insertStmt.bindString(5, action.getCvcqlVersion());
                insertStmt.bindLong(6, action.getExpires());
                // With no bitmap, parameter 7 stays unbound and SQLite stores NULL, which readers
                // treat as no image.
                if (action.getBitmap() != null) {
                    insertStmt.bindBlob(7, ImageCodec.toGzipBytes(action.getBitmap()));
                }
                insertStmt.bindLong(8, action.getAbsoluteTimestamp());
                insertStmt.bindLong(9, action.getActionTimestamp());
                insertStmt.bindLong(10, action.getErrorTimestamp());
                insertStmt.bindLong(11, action.getOffset());
                insertStmt.bindLong(12, action.isActionQueued() ? 1 : 0);
                insertStmt.bindLong(13, action.isActionDisplayed() ? 1 : 0);
                insertStmt.bindLong(14, action.isActionClicked() ? 1 : 0);
                insertStmt.bindLong(15, action.isActionDismissed() ? 1 : 0);
                insertStmt.bindLong(16, action.isActionForeground() ? 1 : 0);
                insertStmt.bindString(17, action.getActionType().name());
                insertStmt.bindLong(18, action.getActionVersion());
                insertStmt.bindLong(19, action.getActionError());
                insertStmt.bindLong(20, action.getReceivedTimestamp());
                // error_queued and error_sent both start at 1, so getErrorActionsToSend skips this
                // row until markActionError resets them to 0. The values are bound as doubles, and
                // integer column affinity stores 1.0 as integer 1.
                insertStmt.bindDouble(21, 1);
                insertStmt.bindDouble(22, 1);
                // sl_queued and sl_sent start at 0, so the next getProfileActionsToSend picks up
                // the new row.
                insertStmt.bindDouble(23, 0);
                insertStmt.bindDouble(24, 0);

                insertStmt.executeInsert();

                DatabaseUtils.queryNumEntries(mDb, "norrilor_action_table");
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Writes the same row as insertAction except that error_queued and error_sent start at 0. For
     * example, an action inserted here with getActionError() == 2 matches error_queued = 0 AND
     * error_sent = 0 AND action_error > 0, so the next getErrorActionsToSend returns it;
     * insertAction would hold it back.
     */
    public void insertActionUnqueued(ContainerAction action) {
        long startTime = System.nanoTime();
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                SQLiteStatement insertStmt =
                    mDb.compileStatement("insert into norrilor_action_table (action_id, serialised, profile_name, min_profile_version, cvcql_version, expiry, bitmap, timestamp, " +
                        "action_timestamp, error_timestamp, offset, actioned_queued, actioned_displayed, actioned_clicked, actioned_dismissed, actioned_foreground, " +
                        "action_type, action_version, action_error, received_timestamp, error_queued, error_sent, sl_queued, sl_sent) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                insertStmt.bindString(1, action.getActionId());
                insertStmt.bindString(2, action.getSerialised());
                insertStmt.bindString(3, action.getProfileName());
                insertStmt.bindLong(4, action.getMinProfileVersion());
                insertStmt.bindString(5, action.getCvcqlVersion());
                insertStmt.bindLong(6, action.getExpires());
                if (action.getBitmap() != null) {
                    insertStmt.bindBlob(7, ImageCodec.toGzipBytes(action.getBitmap()));
                }
                insertStmt.bindLong(8, action.getAbsoluteTimestamp());
                insertStmt.bindLong(9, action.getActionTimestamp());
                insertStmt.bindLong(10, action.getErrorTimestamp());
                insertStmt.bindLong(11, action.getOffset());
                insertStmt.bindLong(12, action.isActionQueued() ? 1 : 0);
                insertStmt.bindLong(13, action.isActionDisplayed() ? 1 : 0);
                insertStmt.bindLong(14, action.isActionClicked() ? 1 : 0);
                insertStmt.bindLong(15, action.isActionDismissed() ? 1 : 0);
                insertStmt.bindLong(16, action.isActionForeground() ? 1 : 0);
                insertStmt.bindString(17, action.getActionType().name());
                insertStmt.bindLong(18, action.getActionVersion());
                insertStmt.bindLong(19, action.getActionError());
                insertStmt.bindLong(20, action.getReceivedTimestamp());
                // These zeros are the only difference from insertAction; they let an error
                // recorded before insertion reach the error queue.
                insertStmt.bindDouble(21, 0);
                insertStmt.bindDouble(22, 0);
                insertStmt.bindDouble(23, 0);
                insertStmt.bindDouble(24, 0);

                insertStmt.executeInsert();

                DatabaseUtils.queryNumEntries(mDb, "norrilor_action_table");
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Looks the id up on a read connection and closes it, then calls insertAction, which opens its
     * own writable connection. The check and the insert run on separate connections.
     */
    public void saveActionIfAbsent(ContainerAction action) {
        long startTime = System.nanoTime();
        boolean found = false;
        try {
            mDb = this.getReadableDatabase(databaseKey);
            if (mDb.isOpen()) {
                // action_id is matched with LIKE, here and in every update by id, so ASCII letter
                // case is ignored and any % or _ in an id acts as a wildcard. The limit of 1 stops
                // at the first match.
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "action_id LIKE ?", new String[]{action.getActionId()}, null, null, null, "1");
                found = cursor.moveToFirst();
                cursor.close();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        // found stays false if the lookup threw, so a failed read still leads to an insert.
        if (!found) {
            insertAction(action);
        }
    }

    /**
     * Returns unexpired actions that have no error and have been neither displayed nor clicked,
     * excluding JOURNEY and UNKNOWN types, latest expiry first. The list is empty when nothing
     * matches or the read fails.
     */
    public ArrayList<ContainerAction> getActiveActions() {
        ArrayList<ContainerAction> actions = ListFactory.create();
        try {
            mDb = this.getReadableDatabase(databaseKey);
            if (mDb.isOpen()) {
                // Expiry is checked against the clock at call time. For example, a row whose
                // expiry passed one second ago is excluded even though it was valid when stored.
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "expiry > ? AND action_error = ? AND actioned_displayed = ? AND actioned_clicked = ? AND action_type NOT LIKE ? AND " +
                    "action_type NOT LIKE ?", new String[]{Long.toString(System.currentTimeMillis()), Integer.toString(0), Integer.toString(0), Integer.toString(0), CvcqlAction.Type.JOURNEY
                    .name(), CvcqlAction.Type.UNKNOWN.name()}, null, null, "expiry DESC");
                ContainerAction action;
                String serializedCvcql;
                byte[] byteArray;
                Gson gson = new Gson();
                // On an empty result, moveToFirst returns false and isAfterLast is true, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    action = new ContainerAction();
                    action.setActionId(cursor.getString(1));
                    serializedCvcql = cursor.getString(2);
                    action.setSerialised(serializedCvcql);
                    action.setProfileName(cursor.getString(3));
                    action.setMinProfileVersion(cursor.getInt(4));
                    action.setCvcqlVersion(cursor.getString(5));
                    action.setExpires(cursor.getLong(6));
                    byteArray = cursor.getBlob(7);
                    // markActionDismissed and markActionClicked write empty blobs to drop the
                    // image. Both an empty blob and NULL give an action with no bitmap.
                    if (byteArray != null && byteArray.length > 0) {
                        action.setBitmap(ImageCodec.fromGzipBytes(byteArray));
                    }
                    action.setAbsoluteTimestamp(cursor.getLong(8));
                    action.setActionTimestamp(cursor.getLong(9));
                    action.setErrorTimestamp(cursor.getLong(10));
                    action.setOffset(cursor.getLong(11));
                    // Flags are read as == 1, so any stored value other than 1 reads as false.
                    action.setActionQueued((cursor.getInt(12) == 1));
                    action.setActionDisplayed((cursor.getInt(13) == 1));
                    action.setActionClicked((cursor.getInt(14) == 1));
                    action.setActionDismissed((cursor.getInt(15) == 1));
                    action.setActionForeground((cursor.getInt(16) == 1));
                    // valueOf throws for a stored name that matches no Type constant. That ends
                    // the scan, as a parse failure below would, and the actions already added are
                    // still returned.
                    action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
                    action.setActionVersion(cursor.getInt(18));
                    action.setActionError(cursor.getInt(19));
                    action.setReceivedTimestamp(cursor.getLong(20));
                    // The payload is not a stored column. It is derived again on each read by
                    // parsing the serialised JSON as a CvcqlProfileAction and taking its
                    // notification's payload.
                    action.setCvcqlPayload(gson.fromJson(serializedCvcql, CvcqlProfileAction.class).getCvcqlNotification().getPayload());
                    actions.add(action);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return actions;
    }

    /**
     * Uses the same row mapping as getActiveActions, but the caller supplies the clock and the one
     * type to match, so JOURNEY or UNKNOWN can be requested here. A fixed currentTime makes the
     * results repeatable.
     */
    public ArrayList<ContainerAction> getActionsOfType(final CvcqlAction.Type type, final long currentTime) {
        ArrayList<ContainerAction> actions = ListFactory.create();
        try {
            mDb = this.getReadableDatabase(databaseKey);
            if (mDb.isOpen()) {
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "expiry > ? AND action_error = ? AND actioned_displayed = ? AND actioned_clicked = ? AND action_type LIKE ?",
                    new String[]{Long.toString(currentTime), Integer.toString(0), Integer.toString(0), Integer.toString(0), type.name()}, null, null, "expiry DESC");
                ContainerAction action;
                String serializedCvcql;
                byte[] byteArray;
                Gson gson = new Gson();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    action = new ContainerAction();
                    action.setActionId(cursor.getString(1));
                    serializedCvcql = cursor.getString(2);
                    action.setSerialised(serializedCvcql);
                    action.setProfileName(cursor.getString(3));
                    action.setMinProfileVersion(cursor.getInt(4));
                    action.setCvcqlVersion(cursor.getString(5));
                    action.setExpires(cursor.getLong(6));
                    byteArray = cursor.getBlob(7);
                    if (byteArray != null && byteArray.length > 0) {
                        action.setBitmap(ImageCodec.fromGzipBytes(byteArray));
                    }
                    action.setAbsoluteTimestamp(cursor.getLong(8));
                    action.setActionTimestamp(cursor.getLong(9));
                    action.setErrorTimestamp(cursor.getLong(10));
                    action.setOffset(cursor.getLong(11));
                    action.setActionQueued((cursor.getInt(12) == 1));
                    action.setActionDisplayed((cursor.getInt(13) == 1));
                    action.setActionClicked((cursor.getInt(14) == 1));
                    action.setActionDismissed((cursor.getInt(15) == 1));
                    action.setActionForeground((cursor.getInt(16) == 1));
                    action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
                    action.setActionVersion(cursor.getInt(18));
                    action.setActionError(cursor.getInt(19));
                    action.setReceivedTimestamp(cursor.getLong(20));
                    action.setCvcqlPayload(gson.fromJson(serializedCvcql, CvcqlProfileAction.class).getCvcqlNotification().getPayload());
                    actions.add(action);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return actions;
    }

    /**
     * Replaces the stored image for every row whose id matches and returns the number of rows
     * changed. It returns 0 when the id is absent or the write failed.
     */
    public int updateBitmap(final String actionId, Bitmap actionBitmap) {
        long startTime = System.nanoTime();
        int rows = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("bitmap", ImageCodec.toGzipBytes(actionBitmap));
                rows = mDb.update("norrilor_action_table", values, "action_id LIKE ?", new String[]{actionId});
                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    // endTransaction commits only if setTransactionSuccessful was reached. After
                    // an exception the update is rolled back.
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return rows;
    }

    /**
     * Marks the action as shown and not clicked, records whether it was shown in the foreground
     * and when, and resets sl_queued and sl_sent so getProfileActionsToSend reports the new state.
     * A displayed row no longer passes the actioned_displayed = 0 filter of getActiveActions and
     * getActionsOfType.
     */
    public int markActionDisplayed(String actionId, boolean inForeground) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                final int actionedForeground;
                if (inForeground) {
                    actionedForeground = 1;
                }
                else {
                    actionedForeground = 0;
                }
                ContentValues values = new ContentValues();
                values.put("actioned_displayed", 1);
                // Clicked is written back to 0, so calling this after markActionClicked clears the
                // click flag.
                values.put("actioned_clicked", 0);
                values.put("actioned_foreground", actionedForeground);
                // Wall-clock milliseconds; getProfileActionsToSend reports this column as the
                // action date.
                values.put("action_timestamp", System.currentTimeMillis());
                values.put("sl_queued", 0);
                values.put("sl_sent", 0);
                updatedCount =
                    mDb.update("norrilor_action_table", values, "action_id LIKE ?", new String[]{actionId});
                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return updatedCount;
    }

    /**
     * Sets the dismissed flag and timestamp, replaces the image with an empty blob and queues the
     * change for profile reporting. The displayed and clicked flags are left as they were.
     */
    public int markActionDismissed(String actionId) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("actioned_dismissed", 1);
                values.put("action_timestamp", System.currentTimeMillis());
                // An empty array rather than null keeps the column a blob; readers treat length 0
                // as no image.
                values.put("bitmap", new byte[0]);
                values.put("sl_queued", 0);
                values.put("sl_sent", 0);
                updatedCount =
                    mDb.update("norrilor_action_table", values, "action_id LIKE ?", new String[]{actionId});
                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        // Runs after the finally block has ended the transaction and closed the connection,
        // because SQLite refuses VACUUM inside an open transaction. Its own failures are absorbed
        // and do not change the returned count.
        vacuum();
        return updatedCount;
    }

    /**
     * Sets both displayed and clicked, so a clicked action also drops out of getActiveActions.
     * actioned_foreground keeps whatever markActionDisplayed stored.
     */
    public int markActionClicked(String actionId) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("actioned_displayed", 1);
                values.put("actioned_clicked", 1);
                values.put("action_timestamp", System.currentTimeMillis());
                values.put("bitmap", new byte[0]);
                values.put("sl_queued", 0);
                values.put("sl_sent", 0);
                updatedCount =
                    mDb.update("norrilor_action_table", values, "action_id LIKE ?", new String[]{actionId});

                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        // Follows the same order as markActionDismissed: the update is committed and closed before
        // vacuum opens its own connection.
        vacuum();
        return updatedCount;
    }

    /**
     * Returns errored actions that are neither queued nor sent, and flags them error_queued = 1 in
     * the same transaction. A second call before markErrorActionsSent therefore returns nothing
     * for them. The bitmap column is not read, so the returned actions carry no image.
     */
    public ArrayList<ContainerAction> getErrorActionsToSend() {
        ArrayList<ContainerAction> errors = ListFactory.create();
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                // A writable connection and a transaction are needed because the method both reads
                // and updates. If anything throws before setTransactionSuccessful, the queued
                // flags roll back and the rows are offered again next call, while the partly
                // filled list is still returned.
                mDb.beginTransaction();
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "error_queued = 0 AND error_sent = 0 AND action_error > 0", null, null, null, null);
                Gson gson = new Gson();
                ContainerAction action;
                String serializedCvcql;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    action = new ContainerAction();
                    action.setActionId(cursor.getString(1));
                    serializedCvcql = cursor.getString(2);
                    action.setSerialised(serializedCvcql);
                    action.setProfileName(cursor.getString(3));
                    action.setMinProfileVersion(cursor.getInt(4));
                    action.setCvcqlVersion(cursor.getString(5));
                    action.setExpires(cursor.getLong(6));
                    action.setAbsoluteTimestamp(cursor.getLong(8));
                    action.setActionTimestamp(cursor.getLong(9));
                    action.setErrorTimestamp(cursor.getLong(10));
                    action.setOffset(cursor.getLong(11));
                    action.setActionQueued((cursor.getInt(12) == 1));
                    action.setActionDisplayed((cursor.getInt(13) == 1));
                    action.setActionClicked((cursor.getInt(14) == 1));
                    action.setActionDismissed((cursor.getInt(15) == 1));
                    action.setActionForeground((cursor.getInt(16) == 1));
                    action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
                    action.setActionVersion(cursor.getInt(18));
                    action.setActionError(cursor.getInt(19));
                    action.setReceivedTimestamp(cursor.getLong(20));
                    action.setCvcqlPayload(gson.fromJson(serializedCvcql, CvcqlProfileAction.class).getCvcqlNotification().getPayload());
                    errors.add(action);
                    cursor.moveToNext();
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("error_queued", 1);
                // Uses the query's condition rather than the ids read. It runs inside the same
                // transaction as the query.
                mDb.update("norrilor_action_table", values, "error_queued = 0 AND error_sent = 0 AND action_error > 0", null);
                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return errors;
    }

    /**
     * Stores the error code with the current time and resets both error flags to 0, so the next
     * getErrorActionsToSend picks the action up whenever error is above 0. An error of 0 leaves it
     * out of that queue. Any non-zero code also removes the action from getActiveActions and
     * getActionsOfType.
     */
    public int markActionError(String actionId, final int error) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("action_error", error);
                values.put("error_timestamp", System.currentTimeMillis());
                values.put("error_queued", 0);
                values.put("error_sent", 0);
                updatedCount =
                    mDb.update("norrilor_action_table", values, "action_id LIKE ?", new String[]{actionId});

                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return updatedCount;
    }

    /**
     * Closes out a batch from getErrorActionsToSend. For example, after a batch of two is sent,
     * success true sets error_queued 0 and error_sent 1, so neither is offered again. Success
     * false sets both to 0, so both come back in the next getErrorActionsToSend.
     */
    public int markErrorActionsSent(ArrayList<ContainerAction> sent, final boolean success) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();

                int i = 0;
                int listSize = sent.size();
                // Builds one placeholder per entry: three actions give action_id IN (?,?,?). An
                // empty list gives IN (), which SQLite accepts as matching nothing, so 0 is
                // returned. A list longer than SQLite's host-parameter limit fails to prepare, and
                // 0 is returned as for any failure.
                String updateQuery = "action_id" + " IN (" + TextUtils.join(",", Collections.nCopies(listSize, "?")) + ")";
                String[] updateQueryParams = new String[listSize];
                for (ContainerAction event: sent) {
                    // Ids fill the placeholders in list order. A duplicate id matches the same row
                    // again and that row is counted once.
                    updateQueryParams[i] = event.getActionId();
                    i++;
                }

                ContentValues values = new ContentValues();
                values.put("error_queued", 0);
                values.put("error_sent", success ? 1 : 0);

                updatedCount = mDb.update("norrilor_action_table", values, updateQuery, updateQueryParams);

                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return updatedCount;
    }

    /**
     * Follows the same queue pattern as getErrorActionsToSend on the sl_queued/sl_sent pair: each
     * returned row is flagged sl_queued = 1 in the same transaction. It covers every unreported
     * row, whatever its type, expiry or error.
     */
    public ArrayList<ProfileActionsReceived> getProfileActionsToSend() {
        ArrayList<ProfileActionsReceived> actions = ListFactory.create();
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Passes the id, then the queued, displayed, clicked, dismissed and foreground
                    // flags from indexes 12 to 16, then received_timestamp (20) and
                    // action_timestamp (9), both formatted by DateUtils.
                    actions.add(new ProfileActionsReceived(cursor.getString(1), (cursor.getInt(12) == 1), (cursor.getInt(13) == 1), (cursor.getInt(14) == 1), (cursor.getInt(15) == 1),
                        (cursor.getInt(16) == 1), DateUtils.formatDate(cursor.getLong(20)),
                        DateUtils.formatDate(cursor.getLong(9))));
                    cursor.moveToNext();
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("sl_queued", 1);
                // Matches the query's condition inside the same transaction, so the rows just read
                // are the ones flagged.
                mDb.update("norrilor_action_table", values, "sl_queued = 0 AND sl_sent = 0", null);
                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return actions;
    }

    /**
     * Mirrors markErrorActionsSent for the profile queue. Success true stops the rows being
     * reported again until a mark method resets sl_sent. False returns them to the unsent state
     * for the next getProfileActionsToSend.
     */
    public int markProfileActionsSent(ArrayList<ProfileActionsReceived> sent, final boolean success) {
        long startTime = System.nanoTime();
        int updatedCount = 0;
        try {
            openWritableDatabase();
            if (mDb.isOpen()) {
                mDb.beginTransaction();

                int i = 0;
                int listSize = sent.size();
                String updateQuery = "action_id" + " IN (" + TextUtils.join(",", Collections.nCopies(listSize, "?")) + ")";
                String[] updateQueryParams = new String[listSize];
                for (ProfileActionsReceived event: sent) {
                    updateQueryParams[i] = event.getActionId();
                    i++;
                }

                ContentValues values = new ContentValues();
                values.put("sl_queued", 0);
                values.put("sl_sent", success ? 1 : 0);

                updatedCount = mDb.update("norrilor_action_table", values, updateQuery, updateQueryParams);

                mDb.setTransactionSuccessful();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.endTransaction();
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return updatedCount;
    }

    /**
     * Returns the first row whose id matches, with its bitmap and payload. It returns null when
     * nothing matches or the read fails before the object is created.
     */
    public ContainerAction getActionById(final String id) {
        long startTime = System.nanoTime();
        ContainerAction action = null;
        try {
            mDb = this.getReadableDatabase(databaseKey);
            if (mDb.isOpen()) {
                Cursor cursor = mDb.query("norrilor_action_table", columnNames, "action_id LIKE ?", new String[]{id}, null, null, null, "1");
                Gson gson = new Gson();
                String serializedCvcql;
                byte[] byteArray;
                if (cursor.moveToFirst()) {
                    action = new ContainerAction();
                    action.setActionId(cursor.getString(1));
                    serializedCvcql = cursor.getString(2);
                    action.setSerialised(serializedCvcql);
                    action.setProfileName(cursor.getString(3));
                    action.setMinProfileVersion(cursor.getInt(4));
                    action.setCvcqlVersion(cursor.getString(5));
                    action.setExpires(cursor.getLong(6));
                    byteArray = cursor.getBlob(7);
                    if (byteArray != null && byteArray.length > 0) {
                        action.setBitmap(ImageCodec.fromGzipBytes(byteArray));
                    }
                    action.setAbsoluteTimestamp(cursor.getLong(8));
                    action.setActionTimestamp(cursor.getLong(9));
                    action.setErrorTimestamp(cursor.getLong(10));
                    action.setOffset(cursor.getLong(11));
                    action.setActionQueued((cursor.getInt(12) == 1));
                    action.setActionDisplayed((cursor.getInt(13) == 1));
                    action.setActionClicked((cursor.getInt(14) == 1));
                    action.setActionDismissed((cursor.getInt(15) == 1));
                    action.setActionForeground((cursor.getInt(16) == 1));
                    action.setActionType(CvcqlAction.Type.valueOf(cursor.getString(17)));
                    action.setActionVersion(cursor.getInt(18));
                    action.setActionError(cursor.getInt(19));
                    action.setReceivedTimestamp(cursor.getLong(20));
                    // The payload is parsed only when the JSON is not blank, and is null
                    // otherwise. If the parse throws, the action already built is still returned
                    // without its payload set.
                    CvcqlPayload payload = null;
                    if (StringUtils.isNotBlank(serializedCvcql)) {
                        payload = gson.fromJson(serializedCvcql, CvcqlProfileAction.class).getCvcqlNotification().getPayload();
                    }
                    action.setCvcqlPayload(payload);
                }
                cursor.close();
            }
        }
        catch (IllegalStateException e) {}
        catch (SQLException e) {}
        catch (Exception e) {}
        finally {
            try {
                if (mDb.isOpen()) {
                    mDb.close();
                }
            }
            catch (Exception e) {
            }
        }
        return action;
    }
}
