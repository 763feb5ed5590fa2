package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.User;

import java.util.Collection;

/**
 * The {@link ListSubscription} interface provides a presence subscription to
 * a list of presentity identities, which effectively defines a presence list.
 * Rather than subscribe to all presentities individually, a presence
 * list subscribes to a single list resource which contains additional
 * information about the presentity identities in that list.
 *
 * <p>Presence lists could be defined locally on the LPS, or the list could
 * be resolved from an external list server. The LPS does not differentiate
 * how the list of presentities is generated.
 *
 * <p>The LPS does not send the update presence notifications for individual entries
 * in the list.  Instead, if the Subscriber wants updated individual presence, it must call
 * getPresence() to explicitly obtain that data.
 *
 * @see PresenceConsumer#createListSubscription(String, Level, PresenceListListener)
 *
 * @javadoc.completed
 */
public interface ListSubscription extends Subscription {

    /**
     * Retrieve an immutable Collection of Subscriptions for the users
     * associated with this ListSubscription.  Important:  This Collection is
     * dynamic and must be synchronized upon when accessing it.
     * @return an immutable Collection of Subscription objects
     */
    Collection<Subscription> getListSubscriptions();

    /**
     * Gets the subscription associated with the user associated
     * with this list subscription.
     * @param user the user to locate
     * @return the subscription for the specified user
     */
    Subscription getSubscription( User user );

}
