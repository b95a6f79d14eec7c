/*
 * Writes into the "norrilor_shared_preferences" file through a platform editor, replacing each key
 * with its EncryptedPreferences.hashKey form and each value with encrypted text. Numbers and
 * booleans are first turned into strings and stored as encrypted strings, so only the
 * EncryptedPreferences getters, which decrypt and parse them, read them back correctly. Changes
 * stay pending in the wrapped editor until apply or commit is called.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class EncryptedEditor implements SharedPreferences.Editor {
    public final SharedPreferences.Editor editor;
    public final EncryptedPreferences prefs;

    /**
     * The platform editor is opened once, so every put on this instance goes into the same pending
     * batch.
     */
    public EncryptedEditor(EncryptedPreferences encryptedPreferences) {
        this.prefs = encryptedPreferences;
        this.editor = encryptedPreferences.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).edit();
    }

    @Override
    public final SharedPreferences.Editor clear() {
        // Clears every entry in the file, including entries not written through this wrapper; it
        // returns this wrapper so chained puts are still encrypted.
        this.editor.clear();
        return this;
    }

    @Override
    public final void apply() {
        this.editor.apply();
    }

    @Override
    public final boolean commit() {
        return this.editor.commit();
    }

    @Override
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.editor;
        EncryptedPreferences encryptedPreferences = this.prefs;
        encryptedPreferences.getClass();
        // For example, true is stored as the encryption of "true"; if encryption fails, encrypt
        // returns null, and SharedPreferences treats putting a null string as removing the key.
        editor.putString(EncryptedPreferences.hashKey(key), EncryptedPreferences.encrypt(encryptedPreferences, Boolean.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putFloat(String key, float value) {
        SharedPreferences.Editor editor = this.editor;
        EncryptedPreferences encryptedPreferences = this.prefs;
        encryptedPreferences.getClass();
        editor.putString(EncryptedPreferences.hashKey(key), EncryptedPreferences.encrypt(encryptedPreferences, Float.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putInt(String key, int value) {
        SharedPreferences.Editor editor = this.editor;
        EncryptedPreferences encryptedPreferences = this.prefs;
        encryptedPreferences.getClass();
        editor.putString(EncryptedPreferences.hashKey(key), EncryptedPreferences.encrypt(encryptedPreferences, Integer.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putLong(String key, long value) {
        SharedPreferences.Editor editor = this.editor;
        EncryptedPreferences encryptedPreferences = this.prefs;
        encryptedPreferences.getClass();
        editor.putString(EncryptedPreferences.hashKey(key), EncryptedPreferences.encrypt(encryptedPreferences, Long.toString(value)));
        return this;
    }

    @Override
    public final SharedPreferences.Editor putString(String str, String str2) {
        // A null value is written as null under the hashed key, which SharedPreferences treats as
        // a removal.
        if (str2 == null) {
            SharedPreferences.Editor editor = this.editor;
            EncryptedPreferences encryptedPreferences = this.prefs;
            encryptedPreferences.getClass();
            editor.putString(EncryptedPreferences.hashKey(str), null);
        } else {
            SharedPreferences.Editor editor2 = this.editor;
            EncryptedPreferences encryptedPreferences2 = this.prefs;
            encryptedPreferences2.getClass();
            editor2.putString(EncryptedPreferences.hashKey(str), EncryptedPreferences.encrypt(encryptedPreferences2, str2));
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor putStringSet(String str, Set set) {
        if (set == null) {
            SharedPreferences.Editor editor = this.editor;
            EncryptedPreferences encryptedPreferences = this.prefs;
            encryptedPreferences.getClass();
            editor.putStringSet(EncryptedPreferences.hashKey(str), null);
        } else {
            // Each member is encrypted on its own; a member whose encryption fails adds a null
            // entry to the set.
            HashSet hashSet = new HashSet(set.size());
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String str2 = (String) it.next();
                EncryptedPreferences encryptedPreferences2 = this.prefs;
                encryptedPreferences2.getClass();
                hashSet.add(EncryptedPreferences.encrypt(encryptedPreferences2, str2));
            }
            SharedPreferences.Editor editor2 = this.editor;
            EncryptedPreferences encryptedPreferences3 = this.prefs;
            encryptedPreferences3.getClass();
            editor2.putStringSet(EncryptedPreferences.hashKey(str), hashSet);
        }
        return this;
    }

    @Override
    public final SharedPreferences.Editor remove(String key) {
        SharedPreferences.Editor editor = this.editor;
        this.prefs.getClass();
        // The key must be hashed exactly as the puts hash it, or the stored entry would not match.
        editor.remove(EncryptedPreferences.hashKey(key));
        return this;
    }
}
