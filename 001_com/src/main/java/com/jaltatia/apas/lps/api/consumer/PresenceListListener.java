package com.jaltatia.apas.lps.api.consumer;

import java.util.Collection;

/**
 * Subscribers must implement this interface to receive presence list
 * event notifications. This interface extends the PresenceListener
 * interface with methods to handle added and removed presentities
 * in the presence list subscription.
 *
 * Warning: Do not make synchronous calls to the consumer API inside the listener
 * methods.  Posting a request to another thread is a viable workaround.
 *
 * Note:  Presence notification syntax is based on the expected consumer event format.
 * While, the event will contain information corresponding to the list being to be
 * presented, the presentity field of the Subscription paramter may represent a different
 * presentity identity on the network.
 *
 * @see ListSubscription
 * @see PresenceListener
 *
 * @ingroup LPS_consumer_classes
 */
public interface PresenceListListener extends PresenceListener {

    /**
     * Called when one or more presentities has been added to the list.
     *
     * @param subscriptions Ordered collection of Subscriptions representing the added entries to the list.
     */
    public void entriesAdded( Collection<Subscription> subscriptions );

    /**
     * Called when one or more presentities has been removed from the list.
     *
     * @param subscriptions Ordered collection of Subscriptions representing the removed entries from the list.
     */
    public void entriesRemoved( Collection<Subscription> subscriptions );


}
