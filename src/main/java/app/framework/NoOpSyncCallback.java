/*
 * Implements SyncCallback with empty methods, for requests whose outcome needs no local
 * bookkeeping.
 */
package app.framework;

import app.listener.SyncCallback;

public final class NoOpSyncCallback implements SyncCallback {

    @Override
    public final void onSuccess() {
        //do nothing
    }

    @Override
    public final void onFailure() {
        //do nothing
    }
}
