/*
 * Stores peripheral records in an encrypted SQLCipher table, each row holding a timestamp, an
 * offset and the whole record as Gson JSON. Each read or write opens its own connection with the
 * cached key into the shared database field and closes it in a finally block, so callers make no
 * open or close calls. Errors are swallowed: a failed load returns what was parsed so far, and a
 * failed insert is lost without notice.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.journey.ListFactory;
import app.store.PassphraseProvider;
import app.util.DeviceStats;

import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public final class PeripheralDatabase extends SQLiteOpenHelper {
    /**
     * Static, so the passphrase is looked up once per process and reused by every instance.
     */
    public static String password;
    public static final String[] COLUMNS = {"_id", "timestamp", "offset", "serialised"};
    public SQLiteDatabase database;
    public final String key;

    public PeripheralDatabase(Context context) {
        super(context, "cvc_peripheral.db", null, 2, holderFor(context));
        if (password == null) {
            password = (String) PassphraseProvider.getSignatureHash(context).first;
        }
        key = password;
        context.getDatabasePath("cvc_peripheral.db").getPath();
    }

    /**
     * Passes the shared cipher hook, after setting its context to this one, only when
     * DeviceStats.markOnce returns true for this database name; otherwise the helper gets a null
     * hook.
     */
    private static CipherMigrationHook holderFor(Context context) {
        CipherMigrationHook contextHolderPeripheral = null;
        if (DeviceStats.markOnce(context, "cvc_peripheral.db")) {
            CipherMigrationHook contextHolder = StorageCleaner.cipherHook;
            contextHolder.context = context;
            contextHolderPeripheral = contextHolder;
        }
        return contextHolderPeripheral;
    }

    public ArrayList<ContainerPeripheral> loadPeripherals() {
        ArrayList<ContainerPeripheral> p = ListFactory.create();
        Gson gson = new Gson();
        try {
            this.openReadableDatabase();
            if (this.database.isOpen()) {
                // Newest rows come first, and each serialised column is parsed back into a
                // ContainerPeripheral.
                Cursor c = this.database.query("cvc_peripheral_table", COLUMNS, null, null, null, null, "timestamp DESC");
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    p.add(gson.fromJson(c.getString(3), ContainerPeripheral.class));
                    c.moveToNext();
                }
                c.close();
            }
        } catch (IllegalStateException e) {

        } catch (SQLException e) {

        } catch (Exception e) {

        } finally {
            try {
                // If opening failed, the field may be null or still hold an earlier handle; a null
                // makes isOpen throw, which the inner catch absorbs.
                if (this.database.isOpen()) {
                    this.database.close();
                }
            } catch (Exception e) {

            }
        }

        return p;
    }

    public void openReadableDatabase() {
        this.database = this.getReadableDatabase(this.key);
    }

    public void openWritableDatabase() {
        this.database = this.getWritableDatabase(this.key);
    }

    @Override
    public void close() {
        if (this.database != null) this.database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "cvc_peripheral_table" + "(" + "_id" + " integer primary key autoincrement, " + "timestamp" + " integer default 0, " + "offset" + " integer default 0, " + "serialised" + " text not null" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all stored rows before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS cvc_peripheral_table");
        db.execSQL("create table " + "cvc_peripheral_table" + "(" + "_id" + " integer primary key autoincrement, " + "timestamp" + " integer default 0, " + "offset" + " integer default 0, " + "serialised" + " text not null" + ");");
    }

    public void insert(ContainerPeripheral peripheral) {
        System.nanoTime();

        try {
            openWritableDatabase();
            if (database.isOpen()) {
                SQLiteStatement stmt = database.compileStatement("insert into " + "cvc_peripheral_table" + " (" + "timestamp" + ", " + "offset" + ", " + "serialised" + ") values (?, ?, ?)");
                // The JSON copy holds the whole record, while the timestamp is also stored on its
                // own so loads can sort by it.
                stmt.bindLong(1, peripheral.getTimestamp());
                stmt.bindLong(2, peripheral.getOffset());
                stmt.bindString(3, new Gson().toJson(peripheral, ContainerPeripheral.class));
                stmt.executeInsert();
            }
        } catch (IllegalStateException e) {

        } catch (SQLException e) {

        } catch (Exception e) {

        } finally {
            try {
                if (database.isOpen()) {
                    database.close();
                }
            } catch (Exception e) {

            }
        }

    }
}
