/*
 * Keeps profile records in a single table of a SQLCipher-encrypted SQLite database, opened with a
 * passphrase that is cached statically across instances. Each public method opens the database
 * with that passphrase, does one read or write, and closes it again in a finally block, swallowing
 * exceptions so callers get the default result (empty list, INDETERMINATE, null or 0). Rows map to
 * ContainerProfile by cursor index, and the two dependency lists are stored as Gson JSON text. The
 * sl_queued and sl_sent flags drive a send queue. Inserts start rows at 0/0, dequeueProfiles hands
 * out 0/0 rows and flags them queued, and updateSentStatus clears the queued flag and records
 * whether they were sent.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Pair;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DateUtils;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileReceived;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Every method reassigns the shared database field and closes it before returning, so calls on one
 * instance are meant to run one at a time.
 */
public final class ProfileDatabase extends SQLiteOpenHelper {
    /**
     * The order must match the table built in onCreate, because the readers use fixed indices into
     * this projection: 1 is profile_id, 2 serialised, 8 belongs, 9 timestamp, 11 and 12 the JSON
     * dependency lists.
     */
    public static final String[] columns = {
            "_id",
            "profile_id",
            "serialised",
            "profile_name",
            "profile_version",
            "cvcql_version",
            "expiry",
            "update_every",
            "belongs",
            "timestamp",
            "offset",
            "profile_dependencies",
            "poi_dependencies",
            "sl_queued",
            "sl_sent"
    };
    /**
     * Filled by the first constructor call and reused by every later instance in the process;
     * nothing shown here resets it.
     */
    public static String cachedKey;
    public final String password;

    public SQLiteDatabase database;

    public ProfileDatabase(Context context) {
        // Schema version 1; the last argument is the hook from prepareHolder, which is null unless
        // markOnce returned true.
        super(context, "norrilor_profile.db", null, 1, prepareHolder(context));
        if (cachedKey == null) {
            // The passphrase is the first element of the pair returned by getSignatureHash.
            password = (String) PassphraseProvider.getSignatureHash(context).first;
            cachedKey = password;
        } else {
            password = cachedKey;
        }
        context.getDatabasePath("norrilor_profile.db").getPath();
    }

    // Hands the cipher hook the context, or passes no hook when the check for this database fails.
    private static CipherMigrationHook prepareHolder(Context context) {
        CipherMigrationHook holder = null;
        // Only when markOnce returns true for this database name is the shared hook used;
        // otherwise the helper gets no hook.
        if (DeviceStats.markOnce(context, "norrilor_profile.db")) {
            holder = StorageCleaner.cipherHook;
            // The hook is a single static instance, so this assignment replaces the context seen
            // by anything else that holds it.
            holder.context = context;
        }
        return holder;
    }

    /**
     * Deletes every row but keeps the table, so queue and sent flags are lost along with the
     * profiles.
     */
    public final void clear() {

        try {
            // Assigned to the field so the finally block can close the same handle.
            database = getWritableDatabase(password);

            if (database.isOpen())
                database.delete("norrilor_profile_table", null, null);
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads every row with no ORDER BY, so the order is whatever SQLite returns; if a row fails to
     * map, the list holds only the rows read before it.
     */
    public final ArrayList<ContainerProfile> getAllProfiles() {

        ArrayList<ContainerProfile> profiles = ListFactory.create();
        try {
            if ((database = getReadableDatabase(password)).isOpen()) {
                Gson gson = new Gson();
                // The token's type lets Gson parse the JSON text of columns 11 and 12 back into
                // List<String>.
                Type stringListType = new StringListTypeToken3().getType();
                Cursor cursor = database.query("norrilor_profile_table", columns, null, null, null, null, null);

                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ContainerProfile containerProfile = new ContainerProfile();
                    containerProfile.setTimestamp(cursor.getLong(9));
                    // The stored integer code is decoded back into a trilean, the inverse of the
                    // conversion in insertProfile.
                    containerProfile.setBelongs(ProfileTrilean.getProfileTrilean(cursor.getInt(8)));
                    containerProfile.setCvcqlVersion(cursor.getString(5));
                    containerProfile.setExpiry(cursor.getLong(6));
                    containerProfile.setOffset(cursor.getLong(10));
                    containerProfile.setProfileId(cursor.getString(1));
                    containerProfile.setProfileName(cursor.getString(3));
                    containerProfile.setProfileVersion(cursor.getInt(4));
                    containerProfile.setUpdateEvery(cursor.getLong(7));
                    containerProfile.setSerialisedProfile(cursor.getString(2));
                    containerProfile.setProfileDependencies(gson.<List<String>>fromJson(cursor.getString(11), stringListType));
                    containerProfile.setPoiDependencies(gson.<List<String>>fromJson(cursor.getString(12), stringListType));

                    profiles.add(containerProfile);

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
        return profiles;
    }

    /**
     * Select and flag run inside one transaction, so the rows returned are the rows marked queued.
     * Example: rows A (0,0), B (1,0) and C (0,1) give a list holding only A, and A becomes (1,0),
     * so it is not returned again until updateSentStatus resets its flag.
     */
    public final ArrayList<ProfileReceived> dequeueProfiles() {
        ArrayList<ProfileReceived> profileReceiveds = ListFactory.create();
        try {
            if ((database = getWritableDatabase(password)).isOpen()) {
                database.beginTransaction();
                Cursor cursor = database.query("norrilor_profile_table", columns, "sl_queued = 0 AND sl_sent = 0", null, null, null, null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Each entry carries the formatted timestamp, the profile id and the
                    // lowercased trilean name, e.g. INDETERMINATE becomes "indeterminate".
                    profileReceiveds.add(new ProfileReceived(
                            DateUtils.formatDate(cursor.getLong(9)),
                            cursor.getString(1),
                            ProfileTrilean.getProfileTrilean(cursor.getInt(8)).name().toLowerCase()
                    ));

                    cursor.moveToNext();
                }
                cursor.close();

                // update sl_queued
                ContentValues args = new ContentValues();
                args.put("sl_queued", 1);
                // Uses the same condition as the query, so exactly the unqueued, unsent rows get
                // sl_queued = 1.
                database.update("norrilor_profile_table", args, "sl_queued = 0 AND sl_sent = 0", null);

                // Marked successful only after both the read and the update; if either throws,
                // endTransaction in the finally block rolls the update back.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {
                    // endTransaction must come before close; it commits or rolls back depending on
                    // whether setTransactionSuccessful was reached.
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
        return profileReceiveds;
    }

    @Override
    public final void close() {
        // Closes only the handle from the most recent call; the null check covers an instance
        // whose methods were never called.
        if (database != null) database.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Both flag columns default to 0, and the column order here is the order the columns array
        // and the fixed cursor indices rely on.
        database.execSQL("create table norrilor_profile_table(" +
                "_id integer primary key autoincrement, " +
                "profile_id text not null, " +
                "serialised text not null, " +
                "profile_name text not null, " +
                "profile_version integer default 0, " +
                "cvcql_version text not null, " +
                "expiry integer default 0, " +
                "update_every integer default 0, " +
                "belongs integer default 0, " +
                "timestamp integer default 0, " +
                "offset integer default 0, " +
                "profile_dependencies text not null, " +
                "poi_dependencies text not null, " +
                "sl_queued integer default 0, " +
                "sl_sent integer default 0" +
                ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored profile before recreating the
        // version 1 schema.
        database.execSQL("DROP TABLE IF EXISTS norrilor_profile_table");
        database.execSQL("create table norrilor_profile_table(" +
                "_id integer primary key autoincrement, " +
                "profile_id text not null, " +
                "serialised text not null, " +
                "profile_name text not null, " +
                "profile_version integer default 0, " +
                "cvcql_version text not null, " +
                "expiry integer default 0, " +
                "update_every integer default 0, " +
                "belongs integer default 0, " +
                "timestamp integer default 0, " +
                "offset integer default 0, " +
                "profile_dependencies text not null, " +
                "poi_dependencies text not null, " +
                "sl_queued integer default 0, " +
                "sl_sent integer default 0" +
                ");");
    }

    /**
     * Matches with LIKE, so % and _ in the name act as wildcards, and SQLite's LIKE ignores case
     * for ASCII letters; the limit of "1" keeps only the first match. It returns (INDETERMINATE,
     * null) when nothing matches or an error occurs, otherwise the row's belongs value and the
     * mapped profile.
     */
    public final Pair<ProfileTrilean, ContainerProfile> findProfileByName(String profileName) {
        System.nanoTime();
        ProfileTrilean trilean = ProfileTrilean.INDETERMINATE;
        ContainerProfile profile = null;
        try {
            if ((database = getReadableDatabase(password)).isOpen()) {
                Gson gson = new Gson();
                Type stringListType = new StringListTypeToken4().getType();
                Cursor cursor = database.query(
                        "norrilor_profile_table",
                        columns,
                        "profile_name LIKE ?",
                        new String[] {profileName},
                        null,
                        null,
                        null,
                        "1"
                );
                if (cursor.moveToFirst()) {
                    profile = new ContainerProfile();
                    profile.setTimestamp(cursor.getLong(9));
                    profile.setBelongs(ProfileTrilean.getProfileTrilean(cursor.getInt(8)));
                    profile.setCvcqlVersion(cursor.getString(5));
                    profile.setExpiry(cursor.getLong(6));
                    profile.setOffset(cursor.getLong(10));
                    profile.setProfileId(cursor.getString(1));
                    profile.setProfileName(cursor.getString(3));
                    profile.setProfileVersion(cursor.getInt(4));
                    profile.setUpdateEvery(cursor.getLong(7));
                    profile.setSerialisedProfile(cursor.getString(2));
                    profile.setProfileDependencies(gson.<List<String>>fromJson(cursor.getString(11), stringListType));
                    profile.setPoiDependencies(gson.<List<String>>fromJson(cursor.getString(12), stringListType));
                    // The pair's first element repeats the profile's own belongs value so callers
                    // can check it without reading the profile.
                    trilean = profile.isBelongs();
                }
                cursor.close();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {

                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
        return new Pair<>(trilean, profile);
    }

    /**
     * profile_id has no unique constraint, so inserting the same profile twice stores two rows,
     * and both would be returned and flagged by dequeueProfiles.
     */
    public final void insertProfile(ContainerProfile containerProfile) {
        System.nanoTime();
        Gson gson = new Gson();
        Type stringListType = new StringListTypeToken().getType();
        try {
            if ((database = getWritableDatabase(password)).isOpen()) {
                SQLiteStatement sqLiteStatement = database.compileStatement("insert into norrilor_profile_table (profile_id, serialised, profile_name, profile_version, cvcql_version, expiry, update_every, belongs, timestamp, offset, profile_dependencies, poi_dependencies, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                sqLiteStatement.bindString(1, containerProfile.getProfileId());
                sqLiteStatement.bindString(2, containerProfile.getSerialisedProfile());
                sqLiteStatement.bindString(3, containerProfile.getProfileName());
                sqLiteStatement.bindLong(4, containerProfile.getProfileVersion());
                sqLiteStatement.bindString(5, containerProfile.getCvcqlVersion());
                sqLiteStatement.bindLong(6, containerProfile.getExpiry());
                sqLiteStatement.bindLong(7, containerProfile.getUpdateEvery());
                // The getProfileTrilean overload turns the trilean back into the numeric code that
                // the readers decode from index 8.
                sqLiteStatement.bindDouble(8, ProfileTrilean.getProfileTrilean(containerProfile.isBelongs()));
                sqLiteStatement.bindLong(9, containerProfile.getTimestamp());
                sqLiteStatement.bindLong(10, containerProfile.getOffset());
                // The lists are stored as JSON array text, e.g. ["a","b"], which the readers parse
                // with the same kind of list type token.
                sqLiteStatement.bindString(11, gson.toJson(containerProfile.getProfileDependencies(), stringListType));
                sqLiteStatement.bindString(12, gson.toJson(containerProfile.getPoiDependencies(), stringListType));
                // Both flags start at 0, which makes the new row eligible for the next
                // dequeueProfiles call.
                sqLiteStatement.bindDouble(13, 0d);
                sqLiteStatement.bindDouble(14, 0d);
                sqLiteStatement.executeInsert();
                DatabaseUtils.queryNumEntries(database, "norrilor_profile_table");
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * All rows go in one transaction through one compiled statement; if any insert throws, the
     * transaction is never marked successful and endTransaction discards every row of the batch.
     */
    public final void insertProfiles(ArrayList<ContainerProfile> profiles) {
        System.nanoTime();
        Gson gson = new Gson();
        Type stringListType = new StringListTypeToken().getType();
        try {
            if ((database = getWritableDatabase(password)).isOpen()) {
                database.beginTransaction();
                SQLiteStatement sqLiteStatement = database.compileStatement("insert into norrilor_profile_table (profile_id, serialised, profile_name, profile_version, cvcql_version, expiry, update_every, belongs, timestamp, offset, profile_dependencies, poi_dependencies, sl_queued, sl_sent) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (ContainerProfile containerProfile : profiles) {
                    sqLiteStatement.bindString(1, containerProfile.getProfileId());
                    sqLiteStatement.bindString(2, containerProfile.getSerialisedProfile());
                    sqLiteStatement.bindString(3, containerProfile.getProfileName());
                    sqLiteStatement.bindLong(4, containerProfile.getProfileVersion());
                    sqLiteStatement.bindString(5, containerProfile.getCvcqlVersion());
                    sqLiteStatement.bindLong(6, containerProfile.getExpiry());
                    sqLiteStatement.bindLong(7, containerProfile.getUpdateEvery());
                    sqLiteStatement.bindDouble(8, ProfileTrilean.getProfileTrilean(containerProfile.isBelongs()));
                    sqLiteStatement.bindLong(9, containerProfile.getTimestamp());
                    sqLiteStatement.bindLong(10, containerProfile.getOffset());
                    sqLiteStatement.bindString(11, gson.toJson(containerProfile.getProfileDependencies(), stringListType));
                    sqLiteStatement.bindString(12, gson.toJson(containerProfile.getPoiDependencies(), stringListType));
                    sqLiteStatement.bindDouble(13, 0d);
                    sqLiteStatement.bindDouble(14, 0d);

                    sqLiteStatement.executeInsert();
                    // Resets the bound values before the statement is reused for the next profile.
                    sqLiteStatement.clearBindings();
                }
                database.setTransactionSuccessful();
                DatabaseUtils.queryNumEntries(database, "norrilor_profile_table");
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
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
     * Uses the same first-match LIKE lookup as findProfileByName but decodes only the belongs
     * column; it returns INDETERMINATE when no row matches or an error occurs.
     */
    public final ProfileTrilean getBelongsByName(String profileName) {
        System.nanoTime();
        ProfileTrilean trilean = ProfileTrilean.INDETERMINATE;
        try {
            if ((database = getReadableDatabase(password)).isOpen()) {
                Cursor cursor = database.query(
                        "norrilor_profile_table",
                        columns,
                        "profile_name LIKE ?",
                        new String[] {profileName},
                        null,
                        null,
                        null,
                        "1"
                );
                if (cursor.moveToFirst())
                    trilean = ProfileTrilean.getProfileTrilean(cursor.getInt(8));
                cursor.close();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ignored) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
        return trilean;
    }

    /**
     * Builds one placeholder per entry. For three entries the where clause is "profile_id IN
     * (?,?,?)", bound to their three ids. Every matching row has sl_queued set to 0 and sl_sent
     * set to 1 or 0. With status false the rows return to the 0/0 state that dequeueProfiles picks
     * up; with status true they are left out of later dequeues. The result counts changed rows,
     * not entries, so duplicate profile_id rows each count, and it is 0 after an error.
     */
    public final int updateSentStatus(ArrayList<ProfileReceived> sent, boolean status) {
        System.nanoTime();
        int changes = 0;
        try {
            if ((database = getWritableDatabase(password)).isOpen()) {
                database.beginTransaction();
                String where;
                String[] args;
                int size = sent.size();
                where = "profile_id" + " " + "IN" + " " + "(" + TextUtils.join(",", Collections.nCopies(size, "?")) + ")";
                args = new String[size];
                for (int i = 0; i < size; i++)
                    args[i] = sent.get(i).getProfile_id();
                ContentValues values = new ContentValues();
                values.put("sl_queued", 0);
                values.put("sl_sent", status ? 1 : 0);
                changes += database.update(
                        "norrilor_profile_table",
                        values,
                        where,
                        args
                );
                // The update is committed only when this is reached; otherwise endTransaction in
                // the finally block rolls it back.
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
        } catch (SQLException e) {
        } catch (Exception ex) {
        } finally {
            try {
                if (database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception ignored) {
            }
        }
        return changes;
    }
}
