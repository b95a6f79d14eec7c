package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DateUtils;
import app.util.DeviceStats;
import app.util.StringUtils;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.ConsumptionStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONObject;

/**
 * Encrypted database helper for the consumption records that are stored on the device.
 * Every operation opens the database, does its work and closes the database again,
 * ignoring any exception that happens on the way.
 */
public final class ConsumptionDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passphrase shared by all instances once it has been obtained.
     */
    public static String databaseKey;
    /**
     * The order of these names fixes the cursor indices read below: 1 is consumption_id, 5
     * metadata, 6 position, 7 duration, 8 timestamp, 9 casting and 10 offset. Reordering or
     * inserting a name shifts every getString and getLong call.
     */
    public static final String[] columns = new String[] {
            "_id", "consumption_id", "media_asset_id", "action", "delivery", "metadata", "position",
            "duration", "timestamp", "casting", "offset", "sl_queued", "sl_sent"};
    /**
     * Current database being used by the helper
     */
    public SQLiteDatabase database;
    /**
     * Passphrase this helper uses to open the database.
     */
    public final String password;

    /**
     * Constructor
     *
     * @param context Context that is used for creating the database
     */
    public ConsumptionDatabaseHelper(Context context) {
        // Database version 1. Changing this number runs onUpgrade on existing installs.
        super(context, "consumption_cvc.db", null, 1, prepareHook(context));

        // The passphrase is looked up once and kept in the static field. Every later instance
        // reuses it without asking PassphraseProvider again.
        if (databaseKey == null) {
            databaseKey = (String) PassphraseProvider.getSignatureHash(context).first;
        }

        password = databaseKey;
        context.getDatabasePath("consumption_cvc.db").getPath();
    }

    /**
     * Returns the shared hook bound to the given context when the check for this database
     * passes, otherwise null.
     *
     * @param context Context used for the check and handed to the hook
     * @return The shared {@link CipherMigrationHook} or null
     */
    private static CipherMigrationHook prepareHook(final Context context) {
        CipherMigrationHook hook = null;
        // The hook is attached only when DeviceStats.markOnce returns true for this database name.
        // Otherwise null is passed to the parent constructor.
        if (DeviceStats.markOnce(context, "consumption_cvc.db")) {
            hook = StorageCleaner.cipherHook;
            // The holder instance is shared, so each call that gets the hook overwrites its
            // context with the latest one.
            hook.context = context;
        }

        return hook;
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table consumption_cvc_table(_id integer primary key autoincrement, consumption_id text not null, media_asset_id text not null, action text not null, delivery text not null, metadata text not null, position integer default 0, duration integer default 0, timestamp real not null, casting integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    /** {@inheritDoc} */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored record is lost rather
        // than migrated.
        db.execSQL("DROP TABLE IF EXISTS consumption_cvc_table");
        // This must stay identical to the statement in onCreate so that new and upgraded installs
        // end up with the same columns.
        db.execSQL("create table consumption_cvc_table(_id integer primary key autoincrement, consumption_id text not null, media_asset_id text not null, action text not null, delivery text not null, metadata text not null, position integer default 0, duration integer default 0, timestamp real not null, casting integer default 0, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0);");
    }

    /**
     * Wipes out the database and starts fresh again.
     *
     * @return True if the removal was a success false if otherwise.
     */
    public final boolean clear() {
        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                database.delete("consumption_cvc_table", null, null);
                // Returns true whenever the delete ran, even if the table was already empty.
                return true;
            }

            return false;
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            // The handle is closed after every operation, so each call opens the database again.
            // Errors while closing are ignored.
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }

        return false;
    }

    /**
     * Internal function for retrieving any consumption that happened in between two timestamps
     * specified in the query.
     *
     * @param fromTimestamp From timestamp of the period to query
     * @param untilTimestamp Until timestamp of the period to query
     * @return Instance of {@link ArrayList} that holds all the consumptions, it never
     * returns null instead it returns zero sized list
     */
    public final ArrayList <ContainerConsumption> getConsumptionsBetween(final long fromTimestamp,
            final long untilTimestamp) {
        Cursor cursor;
        // Any exception ends the loop but still returns the rows collected up to that point, so
        // the result may be partial but is never null.
        final ArrayList <ContainerConsumption> consumptions = ListFactory.create();

        try {
            database = getReadableDatabase(password);
            if (database.isOpen()) {
                // The bounds are written straight into the SQL as numbers. BETWEEN includes both
                // ends, so rows stamped exactly at fromTimestamp or untilTimestamp are returned.
                final String clause = new StringBuilder(64)
                        .append("timestamp")
                        .append(" BETWEEN ")
                        .append(fromTimestamp)
                        .append(" AND ")
                        .append(untilTimestamp)
                        .toString();
                final String sortOrder = new StringBuilder(64)
                        .append("timestamp")
                        .append(" DESC")
                        .toString(); /* Newest to Oldest order */

                cursor = database.query("consumption_cvc_table", columns,
                        clause, null, null, null, sortOrder);
                cursor.moveToFirst();

                int id;
                ContainerConsumption consumption;
                while (!cursor.isAfterLast()) {
                    consumption = new ContainerConsumption(
                            cursor.getString(1),
                            cursor.getString(2),
                            Pattern.quote(cursor.getString(2)),
                            Consumption.Action.valueOf(cursor.getString(3)),
                            Consumption.Delivery.valueOf(cursor.getString(4)),
                            cursor.getLong(8),
                            cursor.getLong(10),
                            cursor.getLong(6),
                            cursor.getLong(7),
                            new JSONObject(cursor.getString(5)));
                    // Index 9 is the casting column.
                    id = 9;
                    consumption.setCasting(cursor.getInt(id) == 1);
                    consumptions.add(consumption);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }

        return consumptions;
    }

    /**
     * Retrieves the records that are neither queued nor sent yet and marks them as queued
     * within the same transaction.
     *
     * @return Instance of {@link ArrayList}<{@link Consumption}> with the records that
     * were not queued yet. The response will never be null, if no records are found the list will
     * be empty.
     */
    public final ArrayList <ContainerConsumption> dequeueUnsent() {
        Cursor cursor;
        final ArrayList <ContainerConsumption> consumptions = ListFactory.create();

        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                // Reading the unsent rows and flagging them as queued share one transaction. If
                // anything throws before setTransactionSuccessful, endTransaction rolls the
                // flagging back, so no row stays queued unless the whole batch was read.
                database.beginTransaction();

                final String clause = new StringBuilder(64)
                        .append("sl_queued")
                        .append(" = ")
                        .append(0)
                        .append(" AND ")
                        .append("sl_sent")
                        .append(" = ")
                        .append(0)
                        .toString();
                final String sortOrder = new StringBuilder(64)
                        .append("timestamp")
                        .append(" ASC")
                        .toString(); /* Oldest to Newest order */

                cursor = database.query("consumption_cvc_table", columns,
                        clause, null, null, null, sortOrder);
                cursor.moveToFirst();

                int id;
                ContainerConsumption consumption;
                while (!cursor.isAfterLast()) {
                    // A row whose action or delivery name is not a constant of its enum, or whose
                    // metadata is not valid JSON, throws here. The list keeps the rows read before
                    // it, but the transaction is not committed, so none of them are marked as
                    // queued.
                    consumption = new ContainerConsumption(
                            cursor.getString(1),
                            cursor.getString(2),
                            Pattern.quote(cursor.getString(2)),
                            Consumption.Action.valueOf(cursor.getString(3)),
                            Consumption.Delivery.valueOf(cursor.getString(4)),
                            cursor.getLong(8),
                            cursor.getLong(10),
                            cursor.getLong(6),
                            cursor.getLong(7),
                            new JSONObject(cursor.getString(5)));
                    id = 9;
                    consumption.setCasting(cursor.getInt(id) == 1);
                    consumptions.add(consumption);

                    cursor.moveToNext();
                }

                cursor.close();

                /* Mark all records matching the clause as queued */
                final ContentValues values = new ContentValues();
                values.put("sl_queued", 1);
                // Uses the same clause as the query, so the rows flagged are those that were
                // unqueued and unsent inside this transaction.
                database.update("consumption_cvc_table", values, clause,
                        null);
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    // Ending the transaction without setTransactionSuccessful rolls it back.
                    // Closing comes after endTransaction so the transaction is finished first.
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }

        return consumptions;
    }

    /**
     * Stores the given consumption into the local SQLite database.
     *
     * @param consumption Container holding all the required data for storing it into the database
     */
    public final void saveConsumption(final Consumption consumption) {
        System.nanoTime();
        /* Fall back to a random id when no usable media asset id is given */
        String mediaAssetId = consumption.getMediaAssetId();
        // Whenever StringUtils.isNotBlank rejects the id, a random UUID is stored instead, so the
        // not-null media_asset_id column always gets a value.
        if (!StringUtils.isNotBlank(mediaAssetId)) {
            mediaAssetId = UUID.randomUUID().toString();
        }

        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                database.beginTransaction();
                final SQLiteStatement statement = database.compileStatement(
                        "insert into consumption_cvc_table (consumption_id, media_asset_id, action, delivery, metadata, position, duration, timestamp, casting, offset, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // consumption_id is a new random UUID on every insert. Saving the same Consumption
                // twice therefore gives two separate rows.
                statement.bindString(
                        1,
                        UUID.randomUUID().toString());
                statement.bindString(
                        2,
                        mediaAssetId);
                statement.bindString(
                        3,
                        consumption.getAction().name());
                statement.bindString(
                        4,
                        consumption.getDelivery().name());
                statement.bindString(
                        5,
                        consumption.getMetaData().toString());
                statement.bindDouble(
                        6,
                        consumption.getPlayHeadPosition());
                statement.bindDouble(
                        7,
                        consumption.getMediaAssetDuration());
                statement.bindDouble(
                        8,
                        consumption.getTimestamp().getTime());
                // Casting is stored as 1 or 0, and the readers treat only 1 as true.
                statement.bindDouble(
                        9,
                        consumption.isCasting() ? 1 : 0);
                // Stores the device's default time zone offset in milliseconds at save time,
                // including daylight saving. For example, UTC+1 gives 3600000.
                statement.bindDouble(
                        10,
                        (long) TimeZone.getDefault().getOffset(System.currentTimeMillis()));
                // New rows start as neither queued nor sent, which is exactly what dequeueUnsent
                // selects.
                statement.bindDouble(
                        11,
                        0);
                statement.bindDouble(
                        12,
                        0);
                statement.executeInsert();

                /* Transaction went fine so lets commit it */
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }
    }

    /**
     * Removes all records whose timestamp is lower than the given value.
     *
     * @param upToTimestamp Records with a lower timestamp are removed
     */
    public final void deleteBefore(long upToTimestamp) {
        System.nanoTime();
        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                database.beginTransaction();
                final String clause = new StringBuilder(64)
                        .append("timestamp")
                        .append(" < ")
                        .append(upToTimestamp)
                        .toString();
                // This compares the timestamp column against the argument.
                database.delete("consumption_cvc_table", clause, null);

                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }
    }

    /**
     * Closes the current database handle
     */
    @Override
    public final void close() {
        if (database != null) database.close();
    }

    /**
     * Clears the queued flag of the records contained in the given batch and stores
     * whether they were sent.
     *
     * @param response Instance of {@link RetrofitConsumption} which contains
     *                 the records of the batch.
     * @param success  True if the request was success full or false if otherwise
     * @return Number of updated records
     */
    public final int updateSyncStatus(final RetrofitConsumption response, final boolean success) {
        System.nanoTime();
        int updated = 0;

        try {
            database = getWritableDatabase(password);
            if (database.isOpen()) {
                database.beginTransaction();

                final List <RetrofitConsumptionEntity> entities = response.getConsumptionEntities();
                final int amount = entities.size();
                // One placeholder per entity, so three entities give "consumption_id IN (?,?,?)".
                // The ids are bound as arguments rather than written into the SQL.
                final String clause = new StringBuilder(64)
                        .append("consumption_id")
                        .append(" IN (").append(TextUtils.join(",",
                                Collections.nCopies(amount, "?"))).append(")")
                        .toString();

                final String[] parameters = new String[amount];
                for (int i = 0; i < amount; i++) {
                    // Placeholder i is bound to entity i's id, so parameters must follow the same
                    // order and size as the list.
                    parameters[i] = entities.get(i).getConsumptionId();
                }

                /* Reset the queued flag and store whether the records were sent */
                final ContentValues values = new ContentValues();
                values.put("sl_queued", 0);
                // The queued flag is cleared whether or not the send worked. With success false,
                // sl_sent is 0 as well, so these rows match dequeueUnsent's clause again and are
                // picked up next time.
                values.put("sl_sent", success ? 1 : 0);
                updated = database.update("consumption_cvc_table",
                        values, clause, parameters);

                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }

        return updated;
    }

    /**
     * Internal method used for retrieving stats for all the records of the period
     * defined in the parameters. The function guarantees to always return a valid instance
     * of the {@link ArrayList} object, it may be a list of 0 items long though.
     *
     * @param fromTimestamp From timestamp of the period to query
     * @param untilTimestamp Until timestamp of the period to query
     * @return Instance of {@link ArrayList} that represents all the records as stats objects,
     * never null.
     */
    public final ArrayList <ConsumptionStats> getStatsBetween(final long fromTimestamp,
            final long untilTimestamp) {
        System.nanoTime();

        final String clause = new StringBuilder(64)
                .append("timestamp")
                .append(" BETWEEN ")
                .append(fromTimestamp)
                .append(" AND ")
                .append(untilTimestamp)
                .toString();

        // On any error the list returned holds only the stats built so far.
        final ArrayList <ConsumptionStats> stats = new ArrayList <>();
        Cursor cursor;

        try {
            database = getReadableDatabase(password);
            if (database.isOpen()) {
                final String sortOrder = new StringBuilder(64)
                        .append("timestamp")
                        .append(" DESC")
                        .toString(); /* Newest to Oldest order */

                cursor = database.query("consumption_cvc_table", columns,
                        clause, null, null, null, sortOrder);
                cursor.moveToFirst();

                long previousStamp;
                while (!cursor.isAfterLast()) {
                    // Each stat is the record's time and its duration column in seconds.
                    previousStamp = cursor.getLong(8);
                    stats.add(new ConsumptionStats(
                            DateUtils.formatDate(previousStamp), (int) TimeUnit.MILLISECONDS
                            .toSeconds(cursor.getLong(7)))
                    );

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (IllegalStateException e) {
            /* Ignore exception */
        } catch (SQLException e) {
            /* Ignore exception */
        } catch (Exception e) {
            /* Ignore exception */
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {
                /* Ignore exception when trying to close */
            }
        }

        return stats;
    }
}
