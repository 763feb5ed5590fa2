package com.jaltatia.apas.access.api;

/**
 * Interface which allows for notification of access updates.
 * 
 */
public interface UpdateSource {
    /**
     * Add a listener, which will be informed of further updates or possible updates. Note that it
     * is possible the client will first receive an onUpdate call before it receives an
     * onUpdatesAvailable call.
     * 
     * @param listener who wants to hear about further changes in access data
     * @return true if the listener was not already registered
     */
    boolean addListener(AccessUpdateListener listener);

    /**
     * Remove the indicated listener. Can be safely called with a listener that wasn't previously
     * registered, or that was registered but not detected as new at this level of the system
     * (likely due to storage technology magic).
     */
    boolean removeListener(AccessUpdateListener listener);
}
