package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.Date;

/**
 * Presence subscription Watcher must explicitly subscribe themselves to a Presentity in
 * order to indicate interest in its presence. Watchers receive the requested
 * presence for the target through presence notifications.
 *
 * <p>Presence subscriptions have a default life expiration defined by the LPS module.
 * Watchers are responsible for managing the life of their subscriptions by renewing
 * them before they expire.
 *
 * @see PresenceListener
 * @see PresenceConsumer#createSubscription(User, Level, PresenceListener)
 * @see Watcher
 * @see Presentity
 *
 * @javadoc.completed
 */
public interface Subscription {

    /**
     * Valid status values for subscriptions.
     *
     * @javadoc.completed
     */
    public enum Status {

        /**
         * subscribe() accepts CREATED, EXPIRED, ERROR and UNSUBSCRIBED and throws
         * InvalidStatusException for every other status. This is the state a subscription is in
         * before its first subscribe() call.
         */
        CREATED,            // Subscription created.
        /**
         * A PENDING subscription can be neither subscribed nor renewed. subscribe() rejects it and
         * renew() lists only EXPIRED, ERROR and SUBSCRIBED.
         */
        PENDING,            // Subscription presence for presentity not delivered.
        /**
         * Only renew() applies here, extending the expiration. renew(null) uses the default
         * expiration. subscribe() throws InvalidStatusException.
         */
        SUBSCRIBED,         // Subscription is established for the duration indicated.
        /**
         * Neither subscribe() nor renew() accepts BLOCKED. A listener receiving it cannot recover
         * the subscription through those calls.
         */
        BLOCKED,            // Subscription is blocked because rules were not satisfied.
        /**
         * Like BLOCKED, this status is accepted by neither subscribe() nor renew().
         */
        INVALID_PRESENTITY, // Subscription is invalid due to Presentity not being resolved.
        /**
         * Both subscribe() and renew() accept ERROR, so a listener may retry from this state.
         */
        ERROR,              // Subscription is in error state.
        /**
         * Both subscribe() and renew() accept EXPIRED. renew(null) re-subscribes it with the
         * default expiration.
         */
        EXPIRED,            // Subscription is expired
        /**
         * Only subscribe() accepts UNSUBSCRIBED. unsubscribe() must not be called from
         * statusChanged for the status that prompted it, or the notification executor blocks. The
         * trailing comma lets constants be appended without editing this line.
         */
        UNSUBSCRIBED,       // Subscription is removed.
    }

    /**
     * Re-subscribe an existing Subscription or extend the subscription time, if the
     * subscription is already in a subscribed state.
     *
     * @param requestedExpiration the time the subscription will expire if not renewed.
     * If set to null, subscriptions that are expired are re-subscribed, and ones already
     * subscribed are extended using the default expiration.
     *
     * @throws ServiceException Service error
     * @throws InvalidStatusException if the subscription's current status is other than
     * <b>EXPIRED</b>, <b>ERROR</b> or <b>SUBSCRIBED</b>.
     * @throws IllegalArgumentException if the requestedExpiration is set before the current GMT
     *
     * @ingroup LPS_consumer_classes
     */
    void renew(Date requestedExpiration) throws InvalidStatusException, ServiceException;

    /**
     * Subscribe an unsubscribed presence subscription. This can be done with {@link Status} values of
     * {@link Status#CREATED}, {@link Status#EXPIRED}, {@link Status#ERROR} or {@link Status#UNSUBSCRIBED}.
     *
     * <p>Application developers should use this method rather than using there own configuration timer
     * and the {@link #renew(Date)} method, since the LPS timers manage the subscription life.
     *
     * <p>If the current {@link Status} of the subscription is already {@link Status#PENDING} or
     * {@link Status#SUBSCRIBED} then this method will throw an exception as renewing or modifying a
     * subscription is managed the {@link #renew(Date)} method.
     *
     * @param requestedExpiration the time the subscription will expire if not renewed or null
     *                            for default subscription time.
     *
     * @throws ServiceException Service error
     * @throws InvalidStatusException if the subscription's current status is other than
     * {@link Status#CREATED}, {@link Status#EXPIRED}, {@link Status#ERROR} or {@link Status#UNSUBSCRIBED}.
     */
    void subscribe(Date requestedExpiration) throws InvalidStatusException, ServiceException;

    /**
     * Issuing an unsubscribe attribute indicates to LPS that when the watcher is done with
     * the subscription. The LPS will stop delivering notifications, remove the watcher
     * from the presentity subscription list and complete the unsubscribe procedure.
     *
     * <strong>This method must not be called</strong> by
     * {@link PresenceListener#statusChanged(Subscription, com.jaltatia.apas.lps.api.consumer.Subscription.Status, String) }
     * if the status passed into it given rise to this call.  This would lead to a logical
     * deadlock causing the notification executor to hang, since attempts to deliver
     * other notifications would block the executor.
     *
     * <p>Subscriptions created from a resource list cannot be unsubscribed directly. The method
     * will return <b>false</b> and report an {@link IllegalStateException}.
     *
     * @return indicator if the unsubscribe was successful. If an
     *           unsubscribed operation has already been requested, an error is reflected
     *           status change.
     *
     * @throws IllegalStateException if resource list subscription is unsubscribed directly.
     *
     * @ingroup LPS_consumer_classes
     */
    boolean unsubscribe();

    /**
     * Current status of the subscription.
     *
     * @return the operational status of the subscription.
     *
     * @ingroup LPS_consumer_classes
     */
    Status getStatus();

    /**
     * Presentity being watched.
     *
     * @return the identity being watched or null if this subscription
     *         was created from list subscription.
     *
     * @ingroup LPS_consumer_classes
     */
    Presentity getPresentityID();

    /**
     * Identity of the watcher of the presentity.
     *
     * NOTE: This method will return an identifier to represent the registered Watcher
     * identity created in the LPS.  If a privileged Watcher wishes to see the identity
     * of the actual watcher they may set the <code>isPrivileged</code> argument to
     * <code>true</code>.  When set in this manner, the subscription returned by the LPS
     * to the watcher will reflect the identity of the Watcher they are watching on
     * behalf of rather than the LPS Watcher identity.
     *
     * @return the watcher that created the subscription.
     *
     * @ingroup LPS_consumer_classes
     */
    Watcher getWatcherID();

    /**
     * Alter the level detail on the subscription without unsubcribing and
     * resubscribing.  This includes all ListSubscription entries.
     *
     * @param newLevel the new level detail requested.
     *
     * @ingroup LPS_consumer_classes
     */
    void setLevel( Level newLevel );

    /**
     * Presence document for the subscribed/unsubscribed presentity.
     * If the subscription is unsubscribed, or error is reported
     * by getStatus(), this presence document may be of limited
     * value.
     *
     * <p>The presence document is PIDF XML data.
     *
     * NOTE: If Subscription is a ListSubscription object, then no presence is reported
     * from this method for individual subscription entries.
     *
     * @return the presence document as an XML representation
     *
     * @ingroup LPS_consumer_classes
     */
    String getPresence();

    /**
     * Get the level of detail requested for this subscription.
     *
     * @return the level of detail configured for the subscription.
     *
     * @ingroup LPS_consumer_classes
     */
    Level getRequestedLevel();

    /**
     * Indicates if the subscription was created as a privileged watcher.
     *
     * @return <code>true</code> if the watcher that created this subscription was
     * created as a privileged watcher <code>false</code> otherwise.
     */
    boolean isPrivilegedWatcher();

}
