package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.List;

/**
 * Interface presented by the LPS to allow external applications to create and manage
 * presence subscriptions. All {@link Subscription}s are created from this interface.
 * This interface is not directly used by applications, it is provided through the
 * {@link ExternalWatcher} interface.
 *
 * @see Subscription
 * @see PresenceListener
 * @see PresenceListListener
 *
 * @ingroup LPS_consumer_classes
 */
public interface PresenceConsumer {

    /**
     * Create a presence Subscription by subscribing to a specific user.
     *
     * @param presentity presence identity to subscribe to
     * @param requestedLevel the requested presence detail level
     * @param listener the handler that processes presence information returned from subscription.
     * @throws ServiceException Service error
     * @throws InvalidIdentityException if the presence identity is invalid.
     *
     * @return the presence subscription with the requested level.
     */
    Subscription createSubscription(User presentity, Level requestedLevel,
                                    PresenceListener listener) throws ServiceException, InvalidIdentityException;


    /**
     * Create a presence Subscription by subscribing to a specific user.
     *
     * <p>This version of the method allows the subscription's watcher identity to be accessed
     * for a privilege admin. Subscriptions created by a privileged user that have
     * <code>isPrivileged</code> set to <code>true</code> will return the requesting watcher from
     * the {@link Subscription#getWatcherID()} method rather than the LPS identity of the privileged watcher.
     *
     * @param user presence identity of the target to subscribe
     * @param requestedLevel the requested presence detail level
     * @param listener the handler that processes presence information returned from subscription.
     * @param isPrivileged if <code>true</code> return requesting watcher identity rather
     *                     than LPS identity.
     * @throws ServiceException Service error
     * @throws InvalidIdentityException if the presence identity is invalid.
     * @throws SecurityException if the calling watcher is not a privileged watcher.
     *
     * @return the presence subscription with the requested level.
     *
     * @see Subscription#getWatcherID()
     */
    Subscription createSubscription(User user, Level requestedLevel, PresenceListener listener,
                                    boolean isPrivileged)
            throws ServiceException, InvalidIdentityException;


    /**
     * Create a presence List subscription by subscribing to a List of identities.  The
     * List may be specified by a technology-specific name, such as:
     * LPS formatted List (such as:  "lps://[list name]@[domain]")
     * or
     * xcap:// formatted List (such as:  "xcap://[server name]@[username]:[list name] )
     *
     * Consult your technology-specific list name formatter for supported list name types.
     * Different protocols have different list identity specifiers.
     *
     * The list of identities associated with the list resource must be part of the list being
     * subscribed to.
     *
     * @param listURI presence list resource identity to subscribe to
     * @param listener the handler that processes presence information returned from subscription.
     *
     * @return the presence list subscription with the requested level.
     */
    ListSubscription createListSubscription(String listURI, Level requestedLevel,
                                            PresenceListListener listener)
        throws ServiceException, InvalidIdentityException;

    /**
     * Get presence information for a set of presentities. No subscription is created.
     * The LPS retrieves presence information and returns the list of results.
     *
     * The retrieved presence is for a warm-view.  The LPS Repository may be the
     * source for some of the presence information, and these do not represent a live
     * presence source.  A warm view implies that, at the moment, the presence source is
     * unable to speak for the presentity because they are busy, offline, etc.  Applications
     * should be prepared to handle this kind of information.
     *
     * @param presentities the user IDs for which presence information is being requested.
     * @param requestedLevel the requested presence detail level
     *
     * @throws ServiceException Service error
     *
     * @return the presence responses for the requested presenties. The returned presence
     *         may or may not be warm (retained).  Consult the PresenceResponse for more
     *         details.  Each presentity must have a response. The response is in the
     *         same order as the presentities parameter.
     *
     * @see PresenceResponse
     */
    List<PresenceResponse> getPresence(List<User> presentities, Level requestedLevel)
            throws ServiceException;

    /**
     * Get presence information for a set of presentities. No subscription is created.
     * The LPS retrieves presence information and returns the list of results.
     *
     * The retrieved presence is for a warm-view.  The LPS Repository may be the
     * source for some of the presence information, and these do not represent a live
     * presence source.  A warm view implies that, at the moment, the presence source is
     * unable to speak for the presentity because they are busy, offline, etc.  Applications
     * should be prepared to handle this kind of information.
     *
     * This version of the method allows AVCL information to be filtered based on
     * the <code>isPrivilege</code> parameter.  If the privileged watcher is set
     * to be <code>true</code>, the AVCL information will only be returned if it has
     * not been marked at being <b>protected</b> in the domain.  Default privileges
     * apply if no value is set on the AVCL information.
     *
     * When the AVCL information has not been modified by the source presence provider and
     * the provider has not been configured with any AVCL defaults, then no AVCL information
     * will be returned in this request.
     *
     * @param users presence identity of the target
     * @param requestedLevel the requested presence detail level
     * @param isPrivileged switch to denote if request is on behalf of other watcher
     *
     * @throws ServiceException Service error
     * @throws SecurityException if the calling watcher is not a privileged watcher.
     *
     * @return the presence responses for the requested presenties. The returned presence
     *         may or may not be warm (retained).  Consult the PresenceResponse for more
     *         details.  Each presentity must have a response. The response is in the
     *         same order as the presentities parameter.
     */
    List<PresenceResponse> getPresence(List<User> users, Level requestedLevel,
                                           boolean isPrivileged)
            throws ServiceException;

}
