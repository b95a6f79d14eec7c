/*
 * Bundles a Context and a FrameworkStore into one object whose two final fields are set once in
 * the constructor.
 */
package app.lifecycle.haunt;

import android.content.Context;

import app.store.FrameworkStore;

public final class ContextSettings {
    public final Context context;
    public final FrameworkStore settings;

    public ContextSettings(Context context, FrameworkStore settings) {
        this.context = context;
        this.settings = settings;
    }
}
