/*
 * Callbacks for the three ways a favourites sync can end.
 */
package listener;

/**
 * Told on the main thread how a favourites sync ended.
 */
public interface EdubankSyncCallback {
    void onSynced();

    void onSyncFailed();

    void onSyncCancelled();
}
