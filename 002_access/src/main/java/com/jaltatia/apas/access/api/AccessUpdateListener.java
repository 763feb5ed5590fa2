package com.jaltatia.apas.access.api;

/**
 * Listener for changes in ACLs and extended lists which might affect other applications' local
 * copies of the data.
 */
public interface AccessUpdateListener {
    /**
     * Called when an update is made.
     * 
     * @param updateDetails whatever was created, updated or deleted
     */
    void onUpdate(AccessUpdateDetails updateDetails);

    /**
     * Called when there will be no more updates for a long while.
     * 
     * UpdatesAvailable may be called later, if intervening changes happen.
     */
    void onNoMoreUpdates();

    /**
     * Called when a client asks to be an AccessUpdateListener but there are already further
     * updates queued up.
     * 
     * As long as there are further updates queued up, onUpdate may be called asynchronously at the
     * same time, so the client should handle this case.
     */
    void onUpdatesAvailable();
}
