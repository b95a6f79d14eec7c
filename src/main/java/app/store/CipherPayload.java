/*
 * Holds the IV, ciphertext and MAC byte arrays of one encrypted value and converts them to and
 * from a colon-separated Base64 string. Equality and hashing compare array contents, so two
 * payloads parsed from the same string are equal.
 */
package app.store;

import android.util.Base64;

import java.util.Arrays;

public final class CipherPayload
{
    public final byte[] mac, iv, ciphertext;

    /**
     * Copies each array so later changes to the caller's arrays do not alter the payload; a null
     * argument throws.
     */
    public CipherPayload(byte[] mac, byte[] iv, byte[] ciphertext) {
        this.mac = new byte[mac.length];
        System.arraycopy(mac, 0, this.mac, 0, mac.length);

        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);

        this.ciphertext = new byte[ciphertext.length];
        System.arraycopy(ciphertext, 0, this.ciphertext, 0, ciphertext.length);
    }

    /**
     * Read and validate civ datum in the canonical format
     * iv:ciphertext:mac
     *
     * @param encoded civ datum string
     */
    public CipherPayload(String encoded) {
        // split drops trailing empty parts, so a string ending in a colon yields two parts and is
        // rejected.
        String[] parts = encoded.split(":");
        if (parts.length != 3) throw new IllegalArgumentException("Cannot parse iv:ciphertext:mac");

        // Base64.decode throws IllegalArgumentException for text that is not valid Base64.
        iv = Base64.decode(parts[0], Base64.NO_WRAP);
        ciphertext = Base64.decode(parts[1], Base64.NO_WRAP);
        mac = Base64.decode(parts[2], Base64.NO_WRAP);
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        CipherPayload o = (CipherPayload) obj;
        if (!Arrays.equals(this.mac, o.mac)) return false;
        if (!Arrays.equals(this.iv, o.iv)) return false;

        return Arrays.equals(this.ciphertext, o.ciphertext);
    }

    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(mac);
        result = prime * result + Arrays.hashCode(iv);
        result = prime * result + Arrays.hashCode(ciphertext);
        return result;
    }

    /**
     * Returns the civ datum in the canonical format
     * iv:ciphertext:mac
     *
     * @return civ datum
     */
    @Override public String toString() {
        final String iv0 = Base64.encodeToString(this.iv, Base64.NO_WRAP);
        final String mac0 = Base64.encodeToString(this.mac, Base64.NO_WRAP);
        final String ciphertext0 = Base64.encodeToString(this.ciphertext, Base64.NO_WRAP);

        // Fields are written as iv, ciphertext, mac, the same order the String constructor reads
        // them, so parsing this output gives an equal payload.
        return iv0 + ":" + ciphertext0 + ":" + mac0;
    }
}
