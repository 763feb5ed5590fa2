package com.jaltatia.apas.access.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides implementation for the AccessUpdateListener management, specifically the add and remove methods
 * from the UpdateSource interface.
 * 
 * Subclasses need only implement the methods that add new entities, update or delete entities.
 * 
 */
public abstract class AbstractUpdateSource implements UpdateSource {
    private Set<AccessUpdateListener> listeners = new HashSet<>();
    private boolean updatesAvailable = false;

    /**
     * Signal to the listeners that an entity has been added, updated or deleted.
     * 
     * @param updateDetails what changed
     */
    protected void fireUpdate(AccessUpdateDetails updateDetails) {
        for (AccessUpdateListener listener : listeners) {
            listener.onUpdate(updateDetails);
        }
    }

    protected void fireNoMoreUpdates() {
        // This flag is what addListener replays to listeners registered later, so it is cleared
        // before notifying.
        updatesAvailable = false;

        for (AccessUpdateListener listener : listeners) {
            listener.onNoMoreUpdates();
        }

    }

    protected void fireUpdatesAvailable() {
        updatesAvailable = true;

        for (AccessUpdateListener listener : listeners) {
            listener.onUpdatesAvailable();
        }
    }

    @Override
    public boolean addListener(AccessUpdateListener listener) {
        boolean rc = listeners.add(listener);

        // Replays the pending state to a listener that joins while updates are queued; a duplicate
        // add returns false and is not notified again.
        if (updatesAvailable && rc) {
            listener.onUpdatesAvailable();
        }
        return rc;
    }

    @Override
    public boolean removeListener(AccessUpdateListener listener) {
        return listeners.remove(listener);
    }

    /**
     * The given set replaces the current one and is used as is; listeners already registered are
     * dropped.
     */
    public void setListeners(Set<AccessUpdateListener> listeners) {
        this.listeners = listeners;
    }
}
