package com.jaltatia.apas.lps.api.consumer;

/**
 * Presentity or watchers that represent lists. Presence
 * lists are resource lists that represent a collection of presentities.
 * The LPS does not define what resource lists it supports. These are
 * implementation specific. A resource list represented by a
 * {@link Presentity} must be defined by the provider (i.e., the LPS)
 * must have a name. The name/identifier for a resource list must conform to
 * a URI scheme that clients understand in order to resolve the list.
 *
 * <p>A resource list represented by a {@link Watcher} is a list resource
 * that is created by a consumer application. The LPS does not define a
 * specific format for the name. Depending on how that watcher list
 * is managed and stored by the application the name may be different.
 * The name must be unique within the domain.
 *
 * <p>Resource lists are registered to subscriptions using the
 * {@link PresenceConsumer#createListSubscription(String, Level, PresenceListListener)} method.
 *
 * <p>This interface should not be used directly by applications. A single interface is provided
 * to represent both resource lists of presentities and watchers of
 * resource lists.
 *
 * @see PresenceConsumer#createListSubscription(String, Level, PresenceListListener)
 *
 * @javadoc.completed
 */

public interface ResourceList extends Presentity {
}
