package com.jaltatia.apas.lps.api.consumer;

/**
 * Subscribers must implement this interface to receive presence event
 * notifications.
 *
 * Warning: Do not make synchronous calls to the consumer API inside the listener
 * methods.  Posting a request to another thread is a viable workaround.
 *
 * @see PresenceConsumer
 *
 * @ingroup LPS_consumer_classes
 */
public interface PresenceListener {
    /**
     * Invoked when the presence of a presentity contained in a subscription is changed.
     * A PIDF presence document is provided containing the current presence information.
     *
     * @param subscription the subscription associated with the listener.
     * @param presentity the presentity whose presence has changed.
     * @param presenceDoc PIDF presence document
     *
     * @ingroup LPS_consumer_classes
     */
    public void presenceChanged(Subscription subscription, Presentity presentity, String presenceDoc);

    /**
     * Invoked when the status of the subscription is changed.
     *
     * @param subscription the subscription associated with the listener.
     * @param status the problem or change in status of the subscription.
     * @param message the error message if status is error.
     *
     * @ingroup LPS_consumer_classes
     */
    public void statusChanged(Subscription subscription, Subscription.Status status,
                              String message);
}
