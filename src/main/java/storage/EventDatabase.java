/*
 * Keeps geofence, geotile and connectivity events in one SQLCipher-encrypted table,
 * event_generic_table, opened with a passphrase from PassphraseProvider. Each data method opens
 * the database itself, stores the handle in the database field, does its work and closes the
 * handle in a finally block, so callers need no open step. Errors are swallowed: callers get the
 * rows collected so far, a count of zero, or nothing. All event kinds share one column set, and
 * each kind leaves the columns it lacks unbound.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;
import com.norrilor.serendipity.internal.storage.model.GeotileEvent;

import java.util.ArrayList;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class EventDatabase extends SQLiteOpenHelper {

    /**
     * Holds the handle most recently opened by a data method; each method overwrites it on entry
     * and close() uses it.
     */
    public SQLiteDatabase database;
    public final String passphrase;
    /**
     * Computed on the first construction from the first element of getSignatureHash's result, then
     * reused by every later instance.
     */
    public static String sharedPassphrase = null;
    /**
     * The projection is in table column order, and loadConnectivityEvents reads values by these
     * positions (e.g. 14 is offset, 17 is ssid), so reordering this array breaks that read.
     */
    public static final String[] columns = new String[]{
            "_id",
            "event_id",
            "type",
            "subtype",
            "timestamp",
            "direction",
            "tile_x",
            "tile_y",
            "zoom_level",
            "speed",
            "heading",
            "altitude",
            "geofence_id",
            "geohash",
            "offset",
            "sl_queued",
            "sl_sent",
            "ssid"
    };

    public EventDatabase(Context context) {
        super(context, "event_generic.db", null, 1, hookFor(context));
        if (sharedPassphrase == null) {
            sharedPassphrase = (String) PassphraseProvider.getSignatureHash(context).first;
        }
        passphrase = sharedPassphrase;
        context.getDatabasePath("event_generic.db").getPath();
    }

    // Hands out the shared migration hook, bound to this context, only when the check passes for this database.
    private static net.sqlcipher.database.SQLiteDatabaseHook hookFor(Context context) {
        if (DeviceStats.markOnce(context, "event_generic.db")) {
            CipherMigrationHook hook = StorageCleaner.cipherHook;
            // The hook is one shared instance, so this replaces whatever context an earlier
            // database set on it.
            hook.context = context;
            return hook;
        }
        return null;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The same statement appears in onUpgrade; both must match the columns array and the
        // column list in the insert statement.
        final String sqlString = "create table event_generic_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, direction text not null, tile_x integer, tile_y integer, zoom_level real, speed real, heading real, altitude real, geofence_id text, geohash text, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0, ssid text);";
        db.execSQL(sqlString);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored event before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS event_generic_table");
        String sqlString = "create table event_generic_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, direction text not null, tile_x integer, tile_y integer, zoom_level real, speed real, heading real, altitude real, geofence_id text, geohash text, offset integer default 0, sl_queued integer default 0, sl_sent integer default 0, ssid text);";
        db.execSQL(sqlString);
    }

    @Override
    public final void close() {
        // Does nothing if no read or write has ever run, because the field is assigned only inside
        // the query methods.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Returns connectivity events whose timestamp lies in the closed range from startTimestamp to
     * endTimestamp, oldest first.
     */
    public final ArrayList<ConnectivityEvent> loadConnectivityEvents(final long startTimestamp, final long endTimestamp) {
        ArrayList<ConnectivityEvent> layer = ListFactory.create();
        try {
            database = this.getReadableDatabase(passphrase);
            if (database.isOpen()) {
                // LIKE with no wildcards matches "connectivity" as a whole value, and rows whose
                // subtype is "gps" are left out; e.g. bounds 1000 and 2000 give "timestamp BETWEEN
                // 1000 AND 2000", which includes both ends.
                String whereStr = "type LIKE ? AND subtype NOT LIKE ? AND timestamp BETWEEN " + startTimestamp + " AND " + endTimestamp;
                String[] whereArgs = new String[] {"connectivity", "gps"};
                Cursor cursor = database.query("event_generic_table", columns, whereStr, whereArgs, null, null, "timestamp ASC");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String type = cursor.getString(2);
                    String subtype = cursor.getString(3);
                    String direction = cursor.getString(5);
                    long timestamp = cursor.getLong(4);
                    String ssid = cursor.getString(17);
                    long offset = cursor.getLong(14);


                    ConnectivityEvent event = new ConnectivityEvent(type, subtype, direction, ssid, timestamp, offset);
                    layer.add(event);
                }
                cursor.close();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception e) {
        } finally {
            try {
                // Closes the handle even after an exception, and ignores any failure while
                // closing.
                if (database.isOpen())
                    database.close();
            } catch (Exception e) {
            }
        }
        return layer;
    }

    /**
     * Inserts every event in one transaction and returns the table's total row count afterwards,
     * not the number inserted. If a failure comes before the transaction is marked successful, the
     * batch is rolled back and 0 is returned.
     */
    public final long insertEvents(ArrayList<? extends Event> events){
        long dbEntries = 0;
        try {
            final long startTime = System.nanoTime();
            database = this.getWritableDatabase(passphrase);
            if(database.isOpen()) {
                database.beginTransaction();
                // Placeholder positions run 1 event_id, 2 type, 3 subtype, 4 timestamp, 5
                // direction, 6 tile_x, 7 tile_y, 8 zoom_level, 9 speed, 10 heading, 11 altitude,
                // 12 geofence_id, 13 geohash, 14 offset, 15 sl_queued, 16 sl_sent, 17 ssid.
                net.sqlcipher.database.SQLiteStatement stmt = database.compileStatement("insert into event_generic_table (event_id, type, subtype, timestamp, direction, tile_x, tile_y, zoom_level, speed, heading, altitude, geofence_id, geohash, offset, sl_queued, sl_sent, ssid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (Event event : events) {
                    // Each row gets a new random UUID, so inserting the same event twice stores
                    // two rows.
                    stmt.bindString(1, UUID.randomUUID().toString());
                    stmt.bindString(2,event.getType());
                    stmt.bindString(3,event.getSubtype());
                    stmt.bindLong(4,event.getTimestamp());
                    stmt.bindLong(14,event.getOffset());

                    // Placeholders that an event type does not bind stay NULL. An Event of none of
                    // these three types binds no direction, which the not null column rejects, and
                    // that ends the whole batch.
                    if(event instanceof GeofenceEvent) {
                        GeofenceEvent geofenceEvent = (GeofenceEvent)event;
                        stmt.bindString(5, geofenceEvent.getDirection());
                        stmt.bindString(12,geofenceEvent.getGeofence_id());
                        stmt.bindString(13,geofenceEvent.getGeohash());
                        stmt.bindDouble(9, geofenceEvent.getSpeed());
                        stmt.bindDouble(10, geofenceEvent.getHeading());
                        stmt.bindDouble(11, geofenceEvent.getAltitude());
                    }
                    else if(event instanceof GeotileEvent) {
                        GeotileEvent geoTileEvent = (GeotileEvent)event;
                        stmt.bindString(5, geoTileEvent.getDirection());
                        stmt.bindLong(6, geoTileEvent.getTileX());
                        stmt.bindLong(7, geoTileEvent.getTileY());
                        stmt.bindDouble(8, geoTileEvent.getZoomLevel());
                        stmt.bindDouble(9, geoTileEvent.getSpeed());
                        stmt.bindDouble(10, geoTileEvent.getHeading());
                        stmt.bindDouble(11, geoTileEvent.getAltitude());
                    }
                    else if(event instanceof ConnectivityEvent) {
                        ConnectivityEvent connectivityEvent = (ConnectivityEvent)event;
                        stmt.bindString(5, connectivityEvent.getDirection());
                        stmt.bindString(17, connectivityEvent.getSsid());
                    }
                    // sl_queued and sl_sent start at 0 for every new row.
                    stmt.bindDouble(15,0);
                    stmt.bindDouble(16,0);
                    stmt.executeInsert();
                    // Clearing here stops a value bound for one event type from carrying over into
                    // the next row.
                    stmt.clearBindings();
                }
                database.setTransactionSuccessful();
                dbEntries = net.sqlcipher.DatabaseUtils.queryNumEntries(database, "event_generic_table");
            }
        }catch(IllegalStateException ise) {

        }catch(SQLException sqle) {

        }catch (Exception e) {

        }finally{
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ex) { }
        }
        return dbEntries;
    }

    /**
     * Removes, in one transaction, every row whose timestamp is strictly below the argument; e.g.
     * 1000 keeps a row stamped 1000.
     */
    public final void deleteEventsBefore(long timestamp){
        try {
            final long startTime = System.nanoTime();
            database = this.getWritableDatabase(passphrase);
            if(database.isOpen()) {
                database.beginTransaction();
                String deleteStr = "timestamp < "+timestamp;
                database.delete("event_generic_table", deleteStr, null);
                database.setTransactionSuccessful();
            }

        }catch(IllegalStateException ise) {
        }catch(SQLException sqle) {
        }catch (Exception e) {
        }finally{
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ex) { }
        }
    }
}
