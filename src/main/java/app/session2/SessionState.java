/*
 * Holds the context and settings for session code; SessionPairBuilder reads its context for
 * storage calls.
 */
package app.session2;

import android.content.Context;

import app.store.FrameworkStore;

public final class SessionState
{
    public final Context context;
    public final FrameworkStore settings;

    public SessionState( final Context context, final FrameworkStore settings )
    {
        this.context = context;
        this.settings = settings;
    }
}
