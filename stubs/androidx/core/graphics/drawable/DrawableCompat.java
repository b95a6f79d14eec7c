// Stand-in for androidx.core's DrawableCompat (AAR only, not on a plain class path): only the members this project calls.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Delegates to Drawable, which supports tinting itself on every API level this project runs on. */
public final class DrawableCompat {
    private DrawableCompat() {
    }

    /** Tinting works on the drawable itself, so it is returned unwrapped. */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
