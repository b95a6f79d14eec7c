/*
 * Pairs the AES encryption key with the HMAC key that PassphraseProvider's encrypt and decrypt
 * use. Equality and hashing delegate to each key's own equals and hashCode, and toString writes
 * both encoded keys as Base64 joined by a colon, encryption key first.
 */
package app.store;

import android.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class SecretKeyPair
{
    public final SecretKey encryptionKey;
    public final SecretKey macKey;
    /**
     * Neither key is checked; a null key makes equals and hashCode throw.
     */
    public SecretKeyPair(SecretKeySpec encryptionKey, SecretKeySpec macKey) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SecretKeyPair o = (SecretKeyPair) obj;

        if (!this.macKey.equals(o.macKey)) return false;
        return this.encryptionKey.equals(o.encryptionKey);
    }

    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + encryptionKey.hashCode();
        result = prime * result + macKey.hashCode();
        return result;
    }

    @Override public String toString() {
        return Base64.encodeToString(this.encryptionKey.getEncoded(),
                Base64.NO_WRAP) + ":" + Base64.encodeToString(this.macKey.getEncoded(),
                Base64.NO_WRAP);
    }
}
