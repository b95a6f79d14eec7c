package app.profile;

import android.content.Context;

import app.store.FrameworkStore;

/**
 * Builds one ProfileSyncManager over the given context and store and exposes it for the holder's
 * lifetime.
 */
public final class ProfileSyncHolder {

    public final ProfileSyncManager manager;

    public ProfileSyncHolder(Context context, FrameworkStore storage) {
        this.manager = new ProfileSyncManager(context, storage);
    }
}
