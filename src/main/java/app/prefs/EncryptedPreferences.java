/*
 * Implements SharedPreferences over the "norrilor_shared_preferences" file, where keys are SHA-256
 * hashes and values are encrypted strings written by EncryptedEditor. The constructor derives a
 * key pair from the alias and bytes that PassphraseProvider returns. The getters look up the
 * hashed key, decrypt the value and parse it, falling back to the default when the entry is
 * missing. encrypt and decrypt return null instead of throwing, and callers treat null as an
 * unreadable value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import app.store.CipherPayload;
import app.store.PassphraseProvider;
import app.store.SecretKeyPair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EncryptedPreferences implements SharedPreferences {
    public final Context context;
    public final SecretKeyPair crypto;

    /**
     * If key derivation throws, crypto stays null; later encrypt and decrypt calls then fail
     * inside their try blocks and return null.
     */
    public EncryptedPreferences(Context ctx) {
        this.context = ctx;
        Pair<String, byte[]> mPair = PassphraseProvider.getSignatureHash(ctx);
        SecretKeyPair mCrypt;
        try {
            String alias = (String) mPair.first;
            new String((byte[]) mPair.second, StandardCharsets.UTF_8);
            mCrypt = PassphraseProvider.deriveKeys((String) mPair.first, (byte[]) mPair.second);
            mCrypt.toString();
        } catch (Exception mE) {
            mCrypt = null;
        }
        this.crypto = mCrypt;
    }

    /**
     * Returns null for null input or for any encryption failure; otherwise it returns the
     * payload's string form, which decrypt turns back into a CipherPayload.
     */
    public static String encrypt(EncryptedPreferences encryptedPreferences, String str) {
        encryptedPreferences.getClass();
        if (str != null) {
            try {
                return PassphraseProvider.encrypt(str, encryptedPreferences.crypto, StandardCharsets.UTF_8).toString();
            } catch (Exception mE) {
            }
        }
        return null;
    }

    // Keys are stored as Base64 of their SHA-256 hash
    public static String hashKey(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            instance.update(bytes, 0, bytes.length);
            // Flag 2 is Base64.NO_WRAP; a 32-byte digest always becomes the same 44-character key
            // for the same name, and a missing algorithm gives a null key.
            return Base64.encodeToString(instance.digest(), 2);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public final boolean contains(String str) {
        // Callers pass the plain name; it is hashed here to match the stored key.
        return this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).contains(hashKey(str));
    }

    @Override
    public final SharedPreferences.Editor edit() {
        return new EncryptedEditor(this);
    }

    @Override
    public final Map getAll() {
        // The returned keys are the stored hashed names, because hashes cannot be reversed; every
        // value comes back as a decrypted string, whatever type was written.
        Map<String, ?> all = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).getAll();
        HashMap hashMap = new HashMap(all.size());
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                Object value = entry.getValue();
                // If crypto is null, calling toString throws, and the catch stores the raw value;
                // set values decrypt to null because their text form is not a payload.
                if (!(value == null || value.equals(this.crypto.toString()))) {
                    hashMap.put(entry.getKey(), decrypt(value.toString()));
                }
            } catch (Exception unused) {
                hashMap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return hashMap;
    }

    @Override
    public final boolean getBoolean(String str, boolean defValue) {
        Context context2 = this.context;
        String name = "norrilor_shared_preferences";
        SharedPreferences prefs = context2.getSharedPreferences(name, Context.MODE_PRIVATE);
        String string = prefs.getString(hashKey(str), null);
        if (string == null) {
            return defValue;
        }
        try {
            // parseBoolean gives false for null or for any text other than "true" (ignoring case),
            // so a failed decrypt returns false rather than defValue.
            return Boolean.parseBoolean(decrypt(string));
        } catch (Exception unused) {
            return defValue;
        }
    }

    @Override
    public final float getFloat(String key, float defValue) {
        SharedPreferences prefs = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE);
        String encrypted = prefs.getString(hashKey(key), null);
        if (encrypted == null) {
            return defValue;
        }
        try {
            // A failed decrypt gives null, and parseFloat then throws NullPointerException, which
            // this catch turns into the default.
            return Float.parseFloat(decrypt(encrypted));
        } catch (NumberFormatException | NullPointerException e) {
            return defValue;
        }
    }

    @Override
    public final int getInt(String key, int defValue) {
        SharedPreferences prefs = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE);
        String encrypted = prefs.getString(hashKey(key), null);
        if (encrypted == null) {
            return defValue;
        }
        try {
            // parseInt(null) throws NumberFormatException, so a failed decrypt also falls back to
            // defValue.
            return Integer.parseInt(decrypt(encrypted));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public final long getLong(String key, long defValue) {
        SharedPreferences prefs = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE);
        String encrypted = prefs.getString(hashKey(key), null);
        if (encrypted == null) {
            return defValue;
        }
        try {
            // As with getInt, Long.parseLong(null) throws NumberFormatException, so a null decrypt
            // result returns defValue.
            return Long.parseLong(decrypt(encrypted));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public final String getString(String key, String defValue) {
        SharedPreferences prefs = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE);
        String encrypted = prefs.getString(hashKey(key), null);
        if (encrypted == null) {
            return defValue;
        }
        String decrypted = decrypt(encrypted);
        return decrypted != null ? decrypted : defValue;
    }

    @Override
    public final Set getStringSet(String str, Set set) {
        // Builds a new set rather than changing the stored one; each member that fails to decrypt
        // becomes a single null entry.
        Set<String> stringSet = this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).getStringSet(hashKey(str), null);
        if (stringSet == null) {
            return set;
        }
        HashSet hashSet = new HashSet(stringSet.size());
        for (String str2 : stringSet) {
            hashSet.add(decrypt(str2));
        }
        return hashSet;
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners receive the hashed keys, not the plain names callers use.
        this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.context.getSharedPreferences("norrilor_shared_preferences", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public final String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // Rebuilds the payload from the stored text and decrypts it with the derived keys; any
            // failure, including a null crypto, gives null.
            return PassphraseProvider.decrypt(new CipherPayload(encrypted), this.crypto);
        } catch (Exception e) {
            return null;
        }
    }
}
