/*
 * Base class for subscriptions that the presence manager drives. Subscribe, unsubscribe, renew and
 * reauthorize are delegated to the manager, which places the subscription in a SubscriptionIdList
 * through moveTo. That current list supplies both the presence document and the access filter.
 * moveTo notifies the listener only when the visible document changes to a new non-null value.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExternalUserIDImpl;
import com.jaltatia.apas.lps.impl.UserImpl;

import java.util.Date;

/**
 * This class represents a basic subscription. It allows setting of the current subscription list.
 * 
 */
abstract class ManageredSubscription extends LightweightSubscriptionImpl {

	private final PresenceManager presenceManager;
	/**
	 * Null until the manager first calls moveTo, and null again after
	 * clearCurrentSubscriptionList. While it is null, getPresence and getFilter both return null.
	 */
	private SubscriptionIdList currentSubscriptionList = null;

	public ManageredSubscription(PresenceManager presenceManager, User presentityID) {
		super(presentityID);
		this.presenceManager = presenceManager;
	}

	public void renew(Date expiration) throws InvalidStatusException {
		if (isActive()) {
			presenceManager.getExpirationManager().renewExpiration(this, expiration);
		} else {
			throw new InvalidStatusException("Current status is " + getStatus());
		}
	}

	@Override
	protected void deactivate() {
		presenceManager.getExpirationManager().cancelExpiration(this);
	}

	void clearCurrentSubscriptionList() {
		currentSubscriptionList = null;
	}

	AccessFilter getFilter() {
		return currentSubscriptionList == null ? null : currentSubscriptionList.getFilter();
	}

	/**
	 * Returns the presence document of the current subscription list.
	 */
	@Override
	final public String getPresence() {
		return (getStatus() == Status.SUBSCRIBED && currentSubscriptionList != null) ? currentSubscriptionList.getPresenceDocument() : null;
	}

	/**
	 * Updates and moves the subscription from one SubcriptionIdList to another.
	 */
	void moveTo(SubscriptionIdList list, boolean setSubscribed, String reason) {
		// The old document is read before the status change and the move, because getPresence
		// depends on both.
		String oldPresenceDoc = getPresence();

		if (setSubscribed) {
			setStatus(Status.SUBSCRIBED, reason);
		}

		list.moveInSubscription(this);
		currentSubscriptionList = list;

		String currentPresenceDoc = getPresence();
		// No notification is sent when the new document is null. An old document equal to the new
		// one is also skipped, so a move between lists with the same document is silent.
		if (currentPresenceDoc != null) {
			if (oldPresenceDoc != null && oldPresenceDoc.equals(currentPresenceDoc)) {
				return;
			}

			updatePresenceNotify();
		}
	}

	/**
	 * Asks the presence manager to reauthorize this subscription, if it is active.
	 */
	void reauthorize() {
		if (isActive()) {
			presenceManager.reauthorize(this);
		}
	}

	/**
	 * Sets a subscription to active through the presence manager.
	 */
	public void subscribe(Date expiration) throws InvalidStatusException {
		// Subscribing while active is an error here. Otherwise the manager decides the outcome and
		// the resulting status.
		if (isActive()) {
			throw new InvalidStatusException("Current status is " + getStatus());
		}

		presenceManager.subscribe(this, expiration);
	}

	/**
	 * Unsubscribes and cleans up.
	 */
	public boolean unsubscribe() {
		if (!isActive()) {
			return false;
		}

		return presenceManager.removeSubscription(this, Status.UNSUBSCRIBED, "Unsubscribed");
	}

	void updatePresenceNotify() {
		PresenceListener listener = getListener();
		// The listener is not notified for a UserImpl presentity whose id is an
		// ExternalUserIDImpl. Any presentity that is not a UserImpl is notified.
		if (listener != null
				&& (!(getPresentityID() instanceof UserImpl) || !(((UserImpl) getPresentityID()).getId() instanceof ExternalUserIDImpl))) {
			listener.presenceChanged(this, getPresentityID(), getPresence());
		}
	}
}
