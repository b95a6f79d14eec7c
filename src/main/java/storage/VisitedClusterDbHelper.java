/*
 * Persists VisitedCluster objects in an SQLCipher-encrypted SQLite table and reads them back. Each
 * of saveClusters, loadClusters and deleteClustersBefore opens the database with the passphrase
 * captured at construction, keeps the handle in the database field and closes it in a finally
 * block, so callers need no open or close sequence of their own. Scalar cluster fields map to
 * columns, the cluster type is stored as its enum name, and tags and journey events are stored as
 * JSON text written and read through Gson with the type tokens. Errors are swallowed: writes roll
 * back and reads return what was collected.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class VisitedClusterDbHelper extends SQLiteOpenHelper {

    // passphrase shared by all instances once it has been fetched
    public static String dbKey;

    /**
     * Snapshot of dbKey taken in the constructor; every open call uses this value, not the static
     * field.
     */
    public final String password;

    /**
     * Last opened handle; openDatabase, saveClusters and deleteClustersBefore each reassign it,
     * and it is the only handle close() closes.
     */
    public SQLiteDatabase database;
    /**
     * Order matters: loadClusters reads cursor columns by position, for example index 6 is end and
     * 11 is duration, so reordering this array breaks loading.
     */
    public static final String[] COLUMNS = {
            "_id",
            "visited_cluster_id",
            "visited_cluster_label",
            "latitude",
            "longitude",
            "start",
            "end",
            "offset",
            "visited_cluster_type",
            "visited_cluster_tags",
            "journey_events",
            "duration"
    };

    /**
     * Schema version is 1; raising it triggers onUpgrade, which drops every stored cluster.
     */
    public VisitedClusterDbHelper(final Context context) {
        super(context,
                "visited_cluster_cvc.db",
                null,
                1,
                contextHolderFor(context));
        // Only the first instance fetches the passphrase; later instances reuse the cached static
        // value.
        if (dbKey == null) {
            dbKey = PassphraseProvider.getSignatureHash(context).first;
        }
        this.password = dbKey;
        context.getDatabasePath("visited_cluster_cvc.db").getPath();
    }

    // the shared holder gets the context only when the check on the database file succeeds
    private static CipherMigrationHook contextHolderFor(final Context context) {
        // When DeviceStats.markOnce returns true, the shared StorageCleaner.cipherHook is given
        // this context and handed to the open helper; otherwise no hook is passed.
        if (DeviceStats.markOnce(context, "visited_cluster_cvc.db")) {
            CipherMigrationHook holder = StorageCleaner.cipherHook;
            holder.context = context;
            return holder;
        }
        return null;
    }

    /**
     * Opens with getReadableDatabase and the captured passphrase; loadClusters calls this before
     * querying.
     */
    public final void openDatabase() {
        database = getReadableDatabase(password);
    }

    @Override
    public final void close() {
        // Closes only the handle held in database, which the method that opened it may already
        // have closed.
        if (database != null) database.close();
    }

    @Override
    public final void onCreate(final SQLiteDatabase database) {
        // start, end, offset and duration default to 0; the text columns, including the JSON tag
        // and event columns, are not null.
        database.execSQL("create table visited_cluster_table(_id integer primary key autoincrement, visited_cluster_id text not null, visited_cluster_label text not null, latitude real not null, longitude real not null, start integer default 0, end integer default 0, offset integer default 0, visited_cluster_type text not null, visited_cluster_tags text not null, journey_events text not null, duration integer default 0);");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {

        // Any version change discards every stored row rather than migrating it.
        database.execSQL("DROP TABLE IF EXISTS visited_cluster_table");
        onCreate(database);
    }


    /**
     * Saves the cluster list to the database.
     *
     * @param clusters VisitedCluster ArrayList to save to DB
     */
    public final void saveClusters(final ArrayList<VisitedCluster> clusters) {
        System.nanoTime();
        try {
            // Each call opens its own writable handle, and the finally block closes it.
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                Gson gson = new Gson();
                Type journeyEventList = new JourneyEventListToken().getType();
                Type clusterTags = new ClusterTagsWriteToken().getType();
                // All inserts share one transaction, so they commit together only if the loop
                // finishes; otherwise endTransaction rolls every row back, and an empty list
                // commits nothing.
                database.beginTransaction();
                String query = "insert into visited_cluster_table (visited_cluster_id, visited_cluster_label, latitude, longitude, start, end, offset, visited_cluster_type, visited_cluster_tags, journey_events, duration) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                // Compiled once and rebound for each cluster; placeholders 1 to 11 follow the
                // column list in the insert statement, not COLUMNS.
                SQLiteStatement sqLiteStatement = database.compileStatement(query);

                // Each cluster is appended under a new _id; visited_cluster_id has no unique
                // constraint, so saving a cluster twice stores two rows.
                for (VisitedCluster visitedCluster : clusters) {
                    sqLiteStatement.bindString(1, visitedCluster.getVisitedClusterId());
                    sqLiteStatement.bindString(2, visitedCluster.getClusterLabel());
                    sqLiteStatement.bindDouble(3, visitedCluster.getLatitude());
                    sqLiteStatement.bindDouble(4, visitedCluster.getLongitude());
                    sqLiteStatement.bindLong(5, visitedCluster.getStartTime());
                    sqLiteStatement.bindLong(6, visitedCluster.getEndTime());
                    sqLiteStatement.bindLong(7, visitedCluster.getOffset());
                    // The enum name is stored so loadClusters can rebuild it with valueOf;
                    // renaming a constant makes older rows fail to load.
                    sqLiteStatement.bindString(8, visitedCluster.getVisitedClusterType().name());
                    sqLiteStatement.bindString(9, gson.toJson(visitedCluster.getClusterTags(), clusterTags));
                    sqLiteStatement.bindString(10, gson.toJson(visitedCluster.getJourneyEvents(), journeyEventList));
                    sqLiteStatement.bindLong(11, visitedCluster.getDuration());
                    sqLiteStatement.executeInsert();
                    // Clearing keeps values from the previous cluster out of the next row.
                    sqLiteStatement.clearBindings();
                }
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException exception) {
            // failures are ignored; the transaction is not marked successful
        } catch (SQLException exception) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    // If setTransactionSuccessful was not reached, this rolls back the whole
                    // batch.
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Load visited clusters from database, starting with the most recent visited one.
     *
     * @return a list of {@link VisitedCluster}.
     */
    public final ArrayList<VisitedCluster> loadClusters() {

        ArrayList<VisitedCluster> visitedClusterList = ListFactory.create();
        try {
            openDatabase();
            if (database.isOpen()) {
                // First query: the single VISITED row with the largest end. The bare enum name has
                // no wildcards, so LIKE matches only that name, ignoring ASCII case as SQLite LIKE
                // does.
                Cursor cursor = database.query("visited_cluster_table",
                        COLUMNS,
                        "visited_cluster_type LIKE ?",
                        new String[]{VisitedCluster.VisitedClusterType.VISITED.name()},
                        null,
                        null,
                        "end DESC",
                        "1");

                // With no VISITED row, nothing is loaded and the list is returned empty.
                if (cursor.moveToFirst()) {
                    // The end time is the lower bound for the second query.
                    long lastEnd = cursor.getLong(6); // end
                    // The second query takes rows of every type whose end is at or after lastEnd,
                    // earliest end first; for example, VISITED rows ending at 100 and 250 plus
                    // another row ending at 300 give lastEnd 250 and load the rows ending at 250
                    // and 300, in that order.
                    cursor.close();
                    // find all entries ending at or after lastEnd
                    cursor = database.query("visited_cluster_table",
                            COLUMNS,
                            "end >= ?",
                            new String[]{Long.toString(lastEnd)},
                            null,
                            null,
                            "end ASC");

                    // Gson and the type tokens are built once, outside the row loop.
                    Gson gson = new Gson();
                    Type journeyEventList = new JourneyEventListReadToken().getType();
                    Type clusterTags = new ClusterTagsReadToken().getType();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The constructor takes duration (column 11) before offset (column 7),
                        // unlike the column order.
                        VisitedCluster visitedCluster = new VisitedCluster(
                                cursor.getString(1), // visited_cluster_id
                                cursor.getString(2), // visited_cluster_label
                                cursor.getDouble(3), // latitude
                                cursor.getDouble(4), // longitude
                                cursor.getLong(5), // start
                                cursor.getLong(6), // end
                                cursor.getLong(11),// duration
                                cursor.getLong(7)); // offset

                        // valueOf throws on an unknown name, which stops loading and leaves the
                        // rows gathered so far.
                        visitedCluster.setVisitedClusterType(VisitedCluster.VisitedClusterType.valueOf(cursor.getString(8)));
                        visitedCluster.setJourneyEvents(gson.fromJson(cursor.getString(10), journeyEventList));
                        visitedCluster.setClusterTags(gson.fromJson(cursor.getString(9), clusterTags));
                        visitedClusterList.add(visitedCluster);
                        cursor.moveToNext();
                    }

                }
                // Closes the first cursor when no VISITED row was found, otherwise the second one.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (IllegalStateException exception) {
            // failures are ignored; whatever was loaded so far is returned
        } catch (SQLException exception) {
        } catch (Exception e) {
        } finally {
            try {
                // Reads open no transaction, so only the handle needs closing.
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception exception) {
            }
        }
        return visitedClusterList;
    }

    /**
     * Delete clusters that start before the given timestamp.
     *
     * @param timestamp clusters with a start time before this are deleted
     */
    public final void deleteClustersBefore(long timestamp) {
        System.nanoTime();
        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                database.beginTransaction();
                // timestamp is a long, so concatenation gives a plain number, for example 1000
                // becomes start < 1000; rows of every type qualify, and a row starting exactly at
                // the timestamp is kept.
                String whereClause = "start < " + timestamp;
                // The single delete runs inside a transaction, so a failure leaves every row in
                // place.
                database.delete("visited_cluster_table", whereClause, null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException exception) {
            // failures are ignored; the transaction is not marked successful
        } catch (SQLException exception) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception exception) {
            }
        }
    }
}
