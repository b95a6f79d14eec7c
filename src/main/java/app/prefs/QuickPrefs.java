/*
 * Stores a few plain, unencrypted values in the separate "norrilor_quick_shared_preferences" file
 * under readable key names.
 */
package app.prefs;

import android.content.Context;

public abstract class QuickPrefs {
    /**
     * apply writes to disk asynchronously, but getModulus on the same file sees the new value
     * right away.
     */
    public static void setModulus(Context context, int modulus) {
        context.getSharedPreferences("norrilor_quick_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putInt("MODULUS", modulus)
                .apply();
    }

    /**
     * Returns 0 when no modulus has been stored.
     */
    public static int getModulus(Context context) {
        return context.getSharedPreferences("norrilor_quick_shared_preferences", Context.MODE_PRIVATE)
                .getInt("MODULUS", 0);
    }

    /**
     * Only ever writes true; this class has nothing that resets the flag.
     */
    public static void markNewInstallation(Context context) {
        context.getSharedPreferences("norrilor_quick_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("IS_NEW_INSTALLATION", true)
                .apply();
    }
}
