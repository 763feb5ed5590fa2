package com.jaltatia.apas.lps.api.consumer;

/**
 * Presence identity on whose behalf the {@link Subscription} was created. {@link Watcher}s
 * must subscribe to a presentity to receive information about its availability and capabilities.
 *
 *
 * @see Watcher
 *
 * @javadoc.completed
 */
public interface Presentity {

    /**
     * Get the name string that identifies the presentity.
     *
     * @return presentity name.
     */
    String getName();
}
