package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 *
 * Data layer of Cluster
 *  - table creation
 *  - basic queries
 *
 */
public final class ClusterDatabase extends SQLiteOpenHelper {

    public final String password;
    public SQLiteDatabase database;

    public static String ownerKey;

    /**
     * The read methods fetch values by index, so this order must match the table: 1 label, 3
     * points JSON, 4 type name, 5 visit count, 6 tags JSON.
     */
    public static final String[] columns = {
            "_id",
            "cluster_label",
            "point_count",
            "points",
            "cluster_type",
            "cluster_visit_count",
            "cluster_tags",
            "sl_queued",
            "sl_sent"

    };

    /**
     * The first instance fetches the passphrase and caches it in the static ownerKey, so every
     * later instance reuses it whatever context it is given.
     */
    public ClusterDatabase(Context context) {
        super(context,
                "cluster_cvc.db",
                null,
                3,
                hookFor(context));

        // Both branches leave password equal to ownerKey, which stays fixed for the life of the
        // process once set.
        if (ownerKey == null) {
            ownerKey = PassphraseProvider.getSignatureHash(context).first;
            password = ownerKey;
        } else {
            password = ownerKey;
        }
        context.getDatabasePath("cluster_cvc.db").getPath();
    }

    /**
     * Returns the shared cipher hook bound to the given context when the device check
     * for this database passes, otherwise null.
     */
    private static CipherMigrationHook hookFor(Context context) {
        // The hook goes to the helper only when DeviceStats.markOnce returns true for this
        // database name; otherwise the helper gets null.
        if (DeviceStats.markOnce(context, "cluster_cvc.db")) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            // The registry hook is shared, so each call rebinds its context to the most recent
            // caller.
            hook.context = context;
            return hook;
        }
        return null;
    }

    /**
     * Creates the cluster table.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table cluster_cvc_table(_id integer primary key autoincrement, cluster_label text not null, point_count integer default 0, points text not null, cluster_type text not null, cluster_visit_count integer default 0, cluster_tags text not null, sl_queued integer default 0, sl_sent integer default 0);"
        );
    }

    /**
     * Drops and recreates the cluster table.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored cluster is lost rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS cluster_cvc_table");
        db.execSQL(
                "create table cluster_cvc_table(_id integer primary key autoincrement, cluster_label text not null, point_count integer default 0, points text not null, cluster_type text not null, cluster_visit_count integer default 0, cluster_tags text not null, sl_queued integer default 0, sl_sent integer default 0);"
        );
    }

    /**
     * Returns the number of stored clusters, or 0 on failure.
     */
    public final long countClusters() {
        // Returns 0 both for an empty table and for any failure, including a closed database.
        long l;
        System.nanoTime();
        try {
            database = getReadableDatabase(password);
            if (database.isOpen())
                l = DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");
            else return 0;
        } catch (IllegalStateException e) {
            return 0;
        } catch (SQLException e) {
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ignored) {
            }
        }
        return l;
    }

    /**
     * Loads the cluster labelled "home", or null if there is none.
     */
    public final Cluster loadHomeCluster() {
        System.nanoTime();
        Cluster result = null;
        try {
            Cursor cursor;
            database = getReadableDatabase(password);
            if (database.isOpen()) {
                // LIKE in SQLite ignores ASCII case and treats '%' and '_' as wildcards, so a
                // label such as "Home" also matches. The limit "1" keeps only the first matching
                // row.
                cursor = database.query("cluster_cvc_table",
                        columns,
                        "cluster_label LIKE ?",
                        new String[] {
                                "home"
                        },
                        null,
                        null,
                        null,
                        "1");

                Gson gson = new Gson();
                Type pointsType = new PointSetTokenTwo().getType();
                Type tagsType = new StringListTokenThree().getType();

                // Returns null when no row matches or when any step throws, so callers cannot tell
                // a missing home cluster from a failed read.
                if (cursor.moveToFirst()) {
                    result = new Cluster(
                            cursor.getString(1),
                            gson.fromJson(cursor.getString(3), pointsType),
                            Cluster.ClusterType.valueOf(cursor.getString(4)),
                            cursor.getInt(5),
                            gson.fromJson(cursor.getString(6), tagsType)
                    );
                }
                cursor.close();
            }
        }  catch (IllegalStateException e) {
            return result;
        } catch (SQLException e) {
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Loads all clusters ordered by point count, largest first.
     */
    public final ArrayList<Cluster> loadAllClusters() {
        ArrayList<Cluster> result = ListFactory.create();
        try {
            Cursor cursor;
            database = getReadableDatabase(password);
            if (database.isOpen()) {
                cursor = database.query("cluster_cvc_table",
                        columns,
                        null,
                        null,
                        null,
                        null,
                        "point_count DESC");

                Gson gson = new Gson();
                Type pointsType = new PointSetTypeToken2().getType();
                Type tagsType = new StringListTokenOne().getType();

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Cluster c = new Cluster(
                            cursor.getString(1),
                            gson.fromJson(cursor.getString(3), pointsType),
                            Cluster.ClusterType.valueOf(cursor.getString(4)),
                            cursor.getInt(5),
                            gson.fromJson(cursor.getString(6), tagsType)
                    );
                    result.add(c);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }  catch (IllegalStateException e) {

            // Each catch returns the list as built so far, so a row that fails to parse cuts the
            // result short without any signal.
            return result;
        } catch (SQLException e) {

            return result;
        } catch (Exception e) {
            return result;
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Loads the clusters of the given type ordered by point count, largest first.
     */
    public final ArrayList<Cluster> loadClustersByType(Cluster.ClusterType type) {
        ArrayList<Cluster> result = ListFactory.create();
        try {
            Cursor cursor;
            database = getReadableDatabase(password);
            if (database.isOpen()) {
                cursor = database.query("cluster_cvc_table",
                        columns,
                        "cluster_type LIKE ?",
                        new String[] {
                                type.name()
                        },
                        null,
                        null,
                        "point_count DESC");

                Gson gson = new Gson();
                Type pointsType = new PointSetToken().getType();
                Type tagsType = new StringListTokenTwo().getType();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Cluster c = new Cluster(
                            cursor.getString(1),
                            gson.fromJson(cursor.getString(3), pointsType),
                            Cluster.ClusterType.valueOf(cursor.getString(4)),
                            cursor.getInt(5),
                            gson.fromJson(cursor.getString(6), tagsType)
                    );
                    result.add(c);
                    cursor.moveToNext();
                }
                cursor.close();

            }
        }  catch (IllegalStateException e) {
            return result;
        } catch (SQLException e) {
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Inserts the given clusters in one transaction.
     */
    public final void insertClusters(List<Cluster> clusters) {

        System.nanoTime();

        try {
            database = getWritableDatabase(password);
            String sql = "insert into cluster_cvc_table (cluster_label, point_count, points, cluster_type, cluster_visit_count, cluster_tags, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?)";

            if (database.isOpen()) {
                // All inserts share one transaction. If anything throws before
                // setTransactionSuccessful, the endTransaction call in finally rolls back the
                // whole batch. An empty list commits no rows.
                database.beginTransaction();
                // The statement is compiled once and reused, and clearBindings resets it between
                // rows.
                SQLiteStatement insert = database.compileStatement(sql);

                Gson gson = new Gson();
                Type pointsType = new PointSetTypeToken().getType();
                Type tagsType = new StringListTypeTokenCopy().getType();


                for (Cluster c : clusters) {
                    insert.bindString(1, c.getLabel());
                    // The integer columns are bound as doubles. SQLite's integer affinity stores
                    // whole values as integers.
                    insert.bindDouble(2, c.getPointsCount());
                    insert.bindString(3, gson.toJson(c.getPoints(), pointsType));
                    insert.bindString(4, c.getType().name());
                    insert.bindDouble(5, c.getVisitCount());
                    insert.bindString(6, gson.toJson(c.getTags(), tagsType));
                    // New rows always start with sl_queued and sl_sent at 0, whatever state the
                    // caller's clusters carry.
                    insert.bindDouble(7, 0);
                    insert.bindDouble(8, 0);
                    insert.executeInsert();
                    insert.clearBindings();
                }

                database.setTransactionSuccessful();

                // This count result is discarded and does not affect what is stored.
                DatabaseUtils.queryNumEntries(database, "cluster_cvc_table");

            }
        } catch (IllegalStateException e) {

        } catch (SQLException e) {

        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    // endTransaction must run before close so the transaction is committed or
                    // rolled back, not left open.
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replaces the tags of each cluster whose label matches the pair's first element.
     */
    public final void updateClusterTags(ArrayList<Pair<String, ArrayList<String>>> labels) {

        System.nanoTime();
        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                // All tag updates commit together or not at all. A label with no matching row
                // changes nothing and raises no error.
                database.beginTransaction();

                Gson gson = new Gson();
                Type tagsType = new StringListTokenFour().getType();

                for (Pair<String, ArrayList<String>> label : labels) {
                    ContentValues cv = new ContentValues();
                    cv.put("cluster_tags", gson.toJson(label.second, tagsType));

                    // LIKE matching means one pair can update several rows whose labels differ
                    // only in ASCII case or match wildcard characters.
                    database.update("cluster_cvc_table",
                            cv,
                            "cluster_label LIKE ?",
                            new String[] {
                                    label.first
                            }
                    );
                    // The result is discarded; this line has no effect on the update.
                    Objects.toString(label.second);
                }

                database.setTransactionSuccessful();

            }
        }  catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the visit count of each cluster whose label matches the map key.
     */
    public final void updateVisitCounts(Map<String, Integer> input) {
        System.nanoTime();
        try {
            database = getWritableDatabase(password);

            if (database.isOpen()) {
                // All visit-count updates share one transaction. HashMap order is unspecified, so
                // if labels match overlapping rows, which value wins is not defined.
                database.beginTransaction();

                for (Map.Entry<String, Integer> label : input.entrySet()) {
                    ContentValues cv = new ContentValues();
                    // A null value in the map stores NULL rather than the column default of 0.
                    cv.put("cluster_visit_count", label.getValue());
                    database.update("cluster_cvc_table",
                            cv,
                            "cluster_label LIKE ?",
                            new String[] {
                                    label.getKey()
                            }
                    );
                    // The result is discarded; this line has no effect on the update.
                    Objects.toString(label.getValue());
                }
                database.setTransactionSuccessful();
            }

        }  catch (IllegalStateException e) {

        } catch (SQLException e) {

        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes all rows of the cluster table.
     */
    public final void clearTable() {
        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                // Removes every row but keeps the table. The autoincrement counter is not reset,
                // so new _id values keep rising.
                database.delete("cluster_cvc_table",  null, null);
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (database.isOpen())
                    database.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * This closes the last database handle held in the field, if any, and the helper's own
     * database.
     */
    @Override
    public final void close() {
        if (database != null)
            database.close();
        super.close();
    }

}
