/*
 * Keeps the app's local SQLite store of saved on-demand audio items and show subscriptions behind
 * one shared helper. Callers get the instance from getUserInfoManager, which opens the writable
 * database once and keeps it in the db field that every query method uses. Two tables with the
 * same column layout hold items, and the caller picks one by passing its name. A third table
 * records subscribed show ids with the time they were added. Items go in through addAudible and
 * come back through populateAudible, which reads columns by position, so the column order in the
 * CREATE statements and the read order must stay aligned.
 */
package com.bratebex.listen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoManager extends SQLiteOpenHelper {

    private static final String TAG = UserInfoManager.class.getSimpleName();
    /**
     * Single shared instance, created lazily under the class lock in getUserInfoManager.
     */
    private static UserInfoManager instance;

    /**
     * Stored schema versions; onUpgrade compares the old version against these, and the helper
     * always opens at DATABASE_VERSION_1_4.
     */
    private static final int DATABASE_VERSION_1_0 = 3;
    private static final int DATABASE_VERSION_1_1 = 4;
    private static final int DATABASE_VERSION_1_2 = 5;
    private static final int DATABASE_VERSION_1_3 = 6;
    private static final int DATABASE_VERSION_1_4 = 7;
    private static final String DATABASE_NAME = "bauer";

    /**
     * Table names that callers pass as the table argument of the audible methods, which put it
     * straight into the SQL text.
     */
    public static final String TABLE_LISTEN_LATER = "listen_later";
    public static final String TABLE_CONTINUE_LISTENING = "continue_listening";
    public static final String TABLE_SUBSCRIPTION = "subscription";

    /**
     * Column names shared by listen_later and continue_listening; timestamp is also used by the
     * subscription table.
     */
    public static final String KEY_AUDIBLE_ID = "audible_id";
    public static final String KEY_AUDIBLE_TITLE = "audible_title";
    public static final String KEY_AUDIBLE_DESCRIPTION = "audible_description";
    public static final String KEY_AUDIBLE_HQ_URL = "audible_hq_url";
    public static final String KEY_AUDIBLE_LQ_URL = "audible_lq_url";
    public static final String KEY_AUDIBLE_IMAGE_URL = "audible_image_url";
    public static final String KEY_AUDIBLE_MIME_TYPE = "audible_mime_type";
    public static final String KEY_AUDIBLE_EXPIRY = "audible_expiry";
    public static final String KEY_AUDIBLE_PUBLISHED_AT = "audible_published_at";
    public static final String KEY_AUDIBLE_DURATION = "audible_duration";
    public static final String KEY_AUDIBLE_TYPE = "audible_type";
    public static final String KEY_AUDIBLE_TYPE_ID = "audible_type_id";
    public static final String KEY_AUDIBLE_SMART_LINK = "audible_smart_link";
    public static final String KEY_AUDIBLE_SEASON = "audible_season";
    public static final String KEY_AUDIBLE_EPISODE = "audible_episode";
    public static final String KEY_AUDIBLE_ORDER = "audible_order";
    public static final String KEY_AUDIBLE_SHOW = "audible_show";
    public static final String KEY_AUDIBLE_HANDLE = "audible_handle";
    public static final String KEY_AUDIBLE_STATION_CODE = "audible_station_code";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_AUDIBLE_WIDE_IMAGE_URL = "audible_wide_image_url";
    public static final String KEY_AUDIBLE_PREMIUM = "audible_premium";

    public static final String KEY_SHOW_ID = "show_id";

    /**
     * Writable handle shared by all query methods; null until openDb succeeds and again after
     * closeDb. While it is null, most methods throw inside their try blocks and return their
     * default result, but countAudibles and reset let the exception reach the caller.
     */
    private SQLiteDatabase db;

    /**
     * Synchronized so two threads cannot both see instance as null and build two helpers. The
     * database is opened only when the instance is first created, so after closeDb the caller must
     * call openDb again.
     */
    public static synchronized UserInfoManager getUserInfoManager(Context ctx) {
        Log.d(TAG, "getUserInfoManager()");
        if (instance == null) {
            instance = new UserInfoManager(ctx);
            instance.openDb();
        }
        return instance;
    }

    /**
     * Public, so helpers can also be built outside the singleton; each has its own db field, which
     * starts as null.
     */
    public UserInfoManager(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION_1_4);
        Log.d(TAG, "UserInfoManager()");
    }

    public void openDb() {
        if (db == null) {
            Log.d(TAG, "openDb()");
            try {
                // Runs onCreate or onUpgrade first when the file is new or its stored version is
                // older. If that throws, the error is logged and db stays null.
                db = this.getWritableDatabase();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
            Log.d(TAG, "db: " + db);
        }
    }

    /**
     * Clearing db lets a later openDb open a fresh handle; the singleton itself is kept.
     */
    public void closeDb() {
        Log.d(TAG, "closeDb()");
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // This column order fixes the positions 0 to 21 that populateAudible reads from SELECT *,
        // so a new column must go at the end and be read at the next index.
        String CREATE_AUDIBLE_TABLE = "CREATE TABLE " + TABLE_LISTEN_LATER + "("
                + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                + KEY_AUDIBLE_TITLE + " STRING,"
                + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                + KEY_AUDIBLE_HQ_URL + " STRING,"
                + KEY_AUDIBLE_LQ_URL + " STRING,"
                + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                + KEY_AUDIBLE_EXPIRY + " STRING,"
                + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                + KEY_AUDIBLE_DURATION + " INTEGER,"
                + KEY_AUDIBLE_TYPE + " STRING,"
                + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                + KEY_AUDIBLE_SMART_LINK + " STRING,"
                + KEY_AUDIBLE_SEASON + " INTEGER,"
                + KEY_AUDIBLE_EPISODE + " INTEGER,"
                + KEY_AUDIBLE_ORDER + " INTEGER,"
                + KEY_AUDIBLE_SHOW + " STRING,"
                + KEY_AUDIBLE_HANDLE + " STRING,"
                + KEY_AUDIBLE_STATION_CODE + " STRING,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING," + KEY_AUDIBLE_PREMIUM + " INTEGER" + ")";
        db.execSQL(CREATE_AUDIBLE_TABLE);

        // Same layout as listen_later, so addAudible, getAudibles and populateAudible work on
        // either table by name.
        String CREATE_CONTINUE_LISTENING_TABLE = "CREATE TABLE " + TABLE_CONTINUE_LISTENING + "("
                + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                + KEY_AUDIBLE_TITLE + " STRING,"
                + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                + KEY_AUDIBLE_HQ_URL + " STRING,"
                + KEY_AUDIBLE_LQ_URL + " STRING,"
                + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                + KEY_AUDIBLE_EXPIRY + " STRING,"
                + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                + KEY_AUDIBLE_DURATION + " INTEGER,"
                + KEY_AUDIBLE_TYPE + " STRING,"
                + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                + KEY_AUDIBLE_SMART_LINK + " STRING,"
                + KEY_AUDIBLE_SEASON + " INTEGER,"
                + KEY_AUDIBLE_EPISODE + " INTEGER,"
                + KEY_AUDIBLE_ORDER + " INTEGER,"
                + KEY_AUDIBLE_SHOW + " STRING,"
                + KEY_AUDIBLE_HANDLE + " STRING,"
                + KEY_AUDIBLE_STATION_CODE + " STRING,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING," + KEY_AUDIBLE_PREMIUM + " INTEGER" + ")";
        db.execSQL(CREATE_CONTINUE_LISTENING_TABLE);

        // show_id as INTEGER PRIMARY KEY lets each show appear at most once.
        String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                + KEY_TIMESTAMP + " INTEGER" + ")";
        db.execSQL(CREATE_SUBSCRIPTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step is chosen by the stored version, and several steps can run in one call. From
        // version 3: the wide image column is added to listen_later, continue_listening and
        // subscription are created, then the premium column is added, giving continue_listening
        // the same columns in the same order as onCreate. From 6 only the premium step runs.
        if (oldVersion == DATABASE_VERSION_1_0) {
            String CREATE_AUDIBLE_WIDE_IMAGE_URL_COLUMN = "ALTER TABLE " + TABLE_LISTEN_LATER + " ADD COLUMN " + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING";
            db.execSQL(CREATE_AUDIBLE_WIDE_IMAGE_URL_COLUMN);
        }
        if (oldVersion == DATABASE_VERSION_1_0 || oldVersion == DATABASE_VERSION_1_1) {
            // Created without the premium column; the step below appends it as the last column,
            // which matches index 21 in populateAudible.
            String CREATE_CONTINUE_LISTENING_TABLE = "CREATE TABLE " + TABLE_CONTINUE_LISTENING + "("
                    + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                    + KEY_AUDIBLE_TITLE + " STRING,"
                    + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                    + KEY_AUDIBLE_HQ_URL + " STRING,"
                    + KEY_AUDIBLE_LQ_URL + " STRING,"
                    + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                    + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                    + KEY_AUDIBLE_EXPIRY + " STRING,"
                    + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                    + KEY_AUDIBLE_DURATION + " INTEGER,"
                    + KEY_AUDIBLE_TYPE + " STRING,"
                    + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                    + KEY_AUDIBLE_SMART_LINK + " STRING,"
                    + KEY_AUDIBLE_SEASON + " INTEGER,"
                    + KEY_AUDIBLE_EPISODE + " INTEGER,"
                    + KEY_AUDIBLE_ORDER + " INTEGER,"
                    + KEY_AUDIBLE_SHOW + " STRING,"
                    + KEY_AUDIBLE_HANDLE + " STRING,"
                    + KEY_AUDIBLE_STATION_CODE + " STRING,"
                    + KEY_TIMESTAMP + " INTEGER,"
                    + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING" + ")";
            db.execSQL(CREATE_CONTINUE_LISTENING_TABLE);
            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);
        } else if (oldVersion == DATABASE_VERSION_1_2) {
            // Version 5 already has continue_listening, so only the subscription table is created.
            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);
        } else if (oldVersion == DATABASE_VERSION_1_2) {
            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);
        }
        // Versions 3 to 6 all reach this step. ALTER TABLE appends the column, and DEFAULT 0 gives
        // existing rows a non-premium flag.
        if (oldVersion >= DATABASE_VERSION_1_0 && oldVersion <= DATABASE_VERSION_1_3) {
            String CREATE_AUDIBLE_PREMIUM_COLUMN = "ALTER TABLE " + TABLE_CONTINUE_LISTENING + " ADD COLUMN " + KEY_AUDIBLE_PREMIUM + " INTEGER DEFAULT 0";
            db.execSQL(CREATE_AUDIBLE_PREMIUM_COLUMN);
        } else {
            // A stored version outside 3 to 6 drops listen_later, losing its saved items, and then
            // runs onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);
            onCreate(db);
        }
    }

    ///////////////////////////
    // Show Subscription
    ///////////////////////////

    public void addShowSubscription(int showId) {
        // Logging comes before the try, so only the insert itself is guarded.
        com.renvolia.framework.utils.Log.d("addShowSubscription(" + showId + ")");
        com.renvolia.framework.utils.Log.d("showId: " + showId);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SHOW_ID, showId);
            // Milliseconds since the epoch; the largest value sorts first in getShowSubscriptions.
            values.put(KEY_TIMESTAMP, new Date().getTime());
            // CONFLICT_REPLACE replaces an existing row for the same show, so subscribing again
            // keeps one row, refreshes its timestamp and moves the show to the front of
            // getShowSubscriptions.
            db.insertWithOnConflict(TABLE_SUBSCRIPTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removing a show that is not subscribed deletes no rows and is not treated as an error.
     */
    public void removeShowSubscription(int showId) {
        com.renvolia.framework.utils.Log.d("removeShowSubscription(" + showId + ")");
        try {
            db.delete(TABLE_SUBSCRIPTION, KEY_SHOW_ID + " = ?", new String[]{String.valueOf(showId)});
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no row matches and also when the query throws, so a closed or failed
     * database reads as not subscribed.
     */
    public boolean hasShowSubscription(int showId) {
        com.renvolia.framework.utils.Log.d("hasShowSubscription(" + showId + ")");
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUBSCRIPTION, null, KEY_SHOW_ID + " = ?",
                    new String[]{String.valueOf(showId)}, null, null, null, null);
            exists = (cursor.getCount() > 0);
            cursor.close();
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        return exists;
    }

    /**
     * Returns show ids newest first; an empty list comes back when the table is empty or the query
     * fails.
     */
    public ArrayList<Integer> getShowSubscriptions() {
        com.renvolia.framework.utils.Log.d("getShowSubscriptions()");
        ArrayList<Integer> showIds = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_SUBSCRIPTION + " ORDER BY " + KEY_TIMESTAMP + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is show_id, the first column of the subscription table.
                    showIds.add(Integer.valueOf(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        // Closed after the try so the cursor is released on both the normal path and the failed
        // path.
        if (cursor != null) cursor.close();
        return showIds;
    }

    ///////////////////////////
    // Audibles
    ///////////////////////////

    public void addAudible(AudibleOnDemandItem audible, String table) {
        // table should be TABLE_LISTEN_LATER or TABLE_CONTINUE_LISTENING, since both have every
        // column set below. A null audible throws here, before the try, so the exception reaches
        // the caller.
        com.renvolia.framework.utils.Log.d("addAudible(" + audible.id + ")");
        com.renvolia.framework.utils.Log.d("audible: " + audible.toString());
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIBLE_ID, audible.id);
            values.put(KEY_AUDIBLE_TITLE, audible.title);
            values.put(KEY_AUDIBLE_DESCRIPTION, audible.description);
            values.put(KEY_AUDIBLE_HQ_URL, audible.hqUrl);
            values.put(KEY_AUDIBLE_LQ_URL, audible.lqUrl);
            values.put(KEY_AUDIBLE_IMAGE_URL, audible.imageUrl);
            values.put(KEY_AUDIBLE_MIME_TYPE, audible.mimeType);
            values.put(KEY_AUDIBLE_EXPIRY, audible.expiry);
            values.put(KEY_AUDIBLE_PUBLISHED_AT, audible.publishedAt);
            values.put(KEY_AUDIBLE_DURATION, audible.duration);
            values.put(KEY_AUDIBLE_TYPE, audible.type);
            values.put(KEY_AUDIBLE_TYPE_ID, audible.typeId);
            values.put(KEY_AUDIBLE_SMART_LINK, audible.smartLink);
            values.put(KEY_AUDIBLE_SEASON, audible.season);
            values.put(KEY_AUDIBLE_EPISODE, audible.episode);
            values.put(KEY_AUDIBLE_ORDER, audible.order);
            values.put(KEY_AUDIBLE_SHOW, audible.show);
            values.put(KEY_AUDIBLE_HANDLE, audible.handle);
            values.put(KEY_AUDIBLE_STATION_CODE, audible.stationCode);
            // The save time becomes the sort key, newest first, in getAudibles.
            values.put(KEY_TIMESTAMP, new Date().getTime());
            values.put(KEY_AUDIBLE_WIDE_IMAGE_URL, audible.wideImageUrl);
            // Stored as 1 or 0; populateAudible treats only 1 as true.
            values.put(KEY_AUDIBLE_PREMIUM, (audible.isPremiumOnly ? 1 : 0));
            // CONFLICT_REPLACE swaps out any row with the same audible_id, so saving an item again
            // updates it and moves it to the top of the list.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes the row with this id from the named table; an unknown id deletes nothing.
     */
    public void deleteAudible(String audibleId, String table) {
        com.renvolia.framework.utils.Log.d("deleteAudible(" + audibleId + ")");
        try {
            db.delete(table, KEY_AUDIBLE_ID + " = ?", new String[]{audibleId});
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Looks up one id in the named table; returns false when the id is absent or the query fails.
     */
    public boolean containsAudible(String audibleId, String table) {
        com.renvolia.framework.utils.Log.d("containsAudible(" + audibleId + ")");
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, KEY_AUDIBLE_ID + " = ?",
                    new String[]{audibleId}, null, null, null, null);
            exists = (cursor.getCount() > 0);
            cursor.close();
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        return exists;
    }

    /**
     * True when the table has at least one row, expired items included, because it counts rows
     * without reading them.
     */
    public boolean containsAudibles(String table) {
        com.renvolia.framework.utils.Log.d("containsAudibles()");
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
            // COUNT(*) with no grouping yields one row, so moveToFirst succeeds and getInt(0) is
            // the row count.
            exists = (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0);
            cursor.close();
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        return exists;
    }

    /**
     * Counts every row, expired ones too, so the result can be larger than the size of the list
     * from getAudibles. There is no try, so a missing table or a null db throws to the caller.
     */
    public int countAudibles(String table) {
        com.renvolia.framework.utils.Log.d("countAudibles()");
        int count = (int) DatabaseUtils.queryNumEntries(db, table);
        return count;
    }

    /**
     * Returns the item with this id, or null when there is none or the query fails. Unlike
     * getAudibles, it does not skip expired items.
     */
    public AudibleOnDemandItem getAudible(String audibleId, String table) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, KEY_AUDIBLE_ID + " = ?",
                    new String[]{audibleId}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                AudibleOnDemandItem audible = new AudibleOnDemandItem();
                populateAudible(audible, cursor);
                // Closed here because the early return skips the close below.
                cursor.close();
                return audible;
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Returns items newest first with expired ones left out of the list; their rows stay in the
     * table.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table) {
        com.renvolia.framework.utils.Log.d("getAudibles()");
        ArrayList<AudibleOnDemandItem> audibles = new ArrayList<AudibleOnDemandItem>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audible = new AudibleOnDemandItem();
                    populateAudible(audible, cursor);
                    if (!audible.isExpired()) audibles.add(audible);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return audibles;
    }

    /**
     * LIMIT is applied in SQL before the expiry filter, so fewer than count items may come back.
     * With count 5 and two of the five newest rows expired, the list holds 3.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table, int count) {
        com.renvolia.framework.utils.Log.d("getAudibles()");
        ArrayList<AudibleOnDemandItem> audibles = new ArrayList<AudibleOnDemandItem>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT " + count;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audible = new AudibleOnDemandItem();
                    populateAudible(audible, cursor);
                    if (!audible.isExpired()) audibles.add(audible);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return audibles;
    }

    /**
     * Fills the item from the cursor's current row by column position, which depends on the column
     * order set in onCreate and onUpgrade. It then builds the Chromecast metadata map and custom
     * data from the fields just read.
     */
    private void populateAudible(AudibleOnDemandItem audible, Cursor cursor) {
        audible.id = cursor.getString(0);
        audible.title = cursor.getString(1);
        audible.description = cursor.getString(2);
        audible.hqUrl = cursor.getString(3);
        audible.lqUrl = cursor.getString(4);
        audible.imageUrl = cursor.getString(5);
        audible.mimeType = cursor.getString(6);
        audible.expiry = cursor.getString(7);
        audible.publishedAt = cursor.getString(8);
        audible.duration = cursor.getInt(9);
        audible.type = cursor.getString(10);
        audible.typeId = cursor.getInt(11);
        audible.smartLink = cursor.getString(12);
        audible.season = cursor.getInt(13);
        audible.episode = cursor.getInt(14);
        audible.order = cursor.getInt(15);
        audible.show = cursor.getString(16);
        audible.handle = cursor.getString(17);
        audible.stationCode = cursor.getString(18);
        // The timestamp column is read but not kept on the item
        cursor.getInt(19);
        audible.wideImageUrl = cursor.getString(20);
        // Only the stored value 1 counts as premium; any other value gives false.
        audible.isPremiumOnly = (cursor.getInt(21) == 1 ? true : false);

        audible.chromecastCustomMetadata = new HashMap<>();
        audible.chromecastCustomMetadata.put("title", audible.title);
        audible.chromecastCustomMetadata.put("subtitle", audible.description);
        audible.chromecastCustomMetadata.put("images", audible.imageUrl);
        try {
            audible.chromecastCustomData = new JSONObject();
            // If type is null, the exception is swallowed by the empty catch, and
            // chromecastCustomData stays an empty object with no mediaId.
            if (audible.type.equals("podcast")) {
                audible.chromecastCustomData.put("mediaType", "podcast");
            } else {
                // Any type other than podcast gets the fuller set of fields, with duration stored
                // as a string.
                audible.chromecastCustomData.put("mediaType", "listenagain");
                audible.chromecastCustomData.put("publishDate", audible.publishedAt);
                audible.chromecastCustomData.put("duration", String.valueOf(audible.duration));
                audible.chromecastCustomData.put("stationCode", audible.stationCode);
            }
            // Added for both kinds of item, after the branch.
            audible.chromecastCustomData.put("mediaId", audible.typeId);
        } catch (Exception e) {
        }
    }

    ///////////////////////////
    // Other
    ///////////////////////////

    public void reset() {
        // Drops all three tables and recreates them empty, so every saved item and subscription is
        // lost. There is no try, so errors reach the caller.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTINUE_LISTENING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        onCreate(db);
    }
}
