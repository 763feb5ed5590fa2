package com.jaltatia.apas.lps.api.consumer;

/**
 * Presence subscription watcher identity. This is the identity of the subscriber that will
 * ultimately consume presence information.
 *
 * @see Presentity
 *
 * @javadoc.completed
 */
public interface Watcher {

    /**
     * Get the name string that identifies the watcher identity.
     *
     * @return watcher name.
     */
    String getName();
}
