/*
 * Contract for the component that runs consumer subscriptions. It creates simple and list
 * subscriptions for a watcher, and activates, removes and reauthorizes manager-driven
 * subscriptions. It also exposes the shared expiration manager, a lookup of user ids by name and a
 * lifecycle check. The consumer and subscription classes hold it as a field and route their
 * lifecycle calls through it.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExpirationManager;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleUser;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;

import java.util.Date;

public interface PresenceManager extends LpsLifecycleUser {

	public void setAuthorizationExceptionListener(TransportExceptionListener authorizationExceptionListener);

	/**
	 * ManageredSubscription.subscribe calls this only when the subscription is not active.
	 */
	public void subscribe(ManageredSubscription sub, Date expiration) throws InvalidStatusException;

	/**
	 * Its result is what ManageredSubscription.unsubscribe returns to its caller.
	 */
	public boolean removeSubscription(ManageredSubscription sub, Subscription.Status status, String statusReason);

	public Subscription createSubscription(User presentity, Watcher watcher, Level requestedLevel, PresenceListener listener);

	public Subscription createSubscription(User presentity, Watcher watcher, Level requestedLevel, PresenceListener listener,
	        boolean isPrivilegedWatcher);

	public ListSubscription createListSubscription(String listName, Watcher watcher, Level requestedLevel, PresenceListListener listener);

	/**
	 * ManageredSubscription.reauthorize calls this only for active subscriptions, for example
	 * after a list changes its requested level.
	 */
	public void reauthorize(ManageredSubscription sub);

	/**
	 * Gets the expiration manager handling subscriptions.
	 */
	public ExpirationManager<LightweightSubscriptionImpl> getExpirationManager();

	/**
	 * Gets the UserID by user name
	 */
	public UserID getUserIdByName(String userName) throws InvalidIdentityException;

	/**
	 * Checks if lifecycle state is bad and throws appropriate exception.
	 * 
	 * @throws InvalidStatusException
	 */
	public void checkLifecycleState() throws InvalidStatusException;

}
