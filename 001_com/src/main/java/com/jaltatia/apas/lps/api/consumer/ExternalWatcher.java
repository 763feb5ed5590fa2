package com.jaltatia.apas.lps.api.consumer;

/**
 * Presence subscription watcher identity. This is the identity of the subscriber that will
 * ultimately consume presence information.
 *
 * <p>This interface combines the {@link Watcher} interface with the {@link PresenceConsumer}
 * interface. It is used by the consumer API whenever the {@link Watcher} is external to the LPS.
 * In other words, the watcher is not a local user on the local domain supported by the LPS.
 * A watcher identity may be returned from the {@link Subscription#getWatcherID()} method if the
 * watcher identity is external to the local LPS domain.</p>
 *
 * @javadoc.completed
 */
public interface ExternalWatcher extends Watcher, PresenceConsumer {
}
