package app.listener;

/**
 * The SyncCallback interface is for the final process of the synchronisation event.
 */
public interface SyncCallback {

    /**
     * Called once the synchronisation event finishes without error.
     */
    void onSuccess();

    /**
     * Called once the synchronisation event ends in error; no cause is passed.
     */
    void onFailure();
}
