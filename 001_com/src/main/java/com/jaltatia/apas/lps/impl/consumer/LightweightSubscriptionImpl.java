package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Subscription;

/**
 * Base class for subscription that needs only IntegerSubscriptionId and
 * Presentity info.
 */
public abstract class LightweightSubscriptionImpl extends
		IntegerSubscriptionId implements Subscription {
	private final Presentity presentityID;
	private Subscription.Status status = Subscription.Status.CREATED;

	public LightweightSubscriptionImpl(Presentity presentityID) {
		this.presentityID = presentityID;
	}

	@Override
	public final Presentity getPresentityID() {
		return presentityID;
	}

	@Override
	public final Subscription.Status getStatus() {
		return status;
	}

	/**
	 * CREATED and every status other than these three count as inactive.
	 */
	final boolean isActive() {
		return status == Subscription.Status.SUBSCRIBED
				|| status == Subscription.Status.PENDING
				|| status == Subscription.Status.BLOCKED;
	}

	protected abstract void deactivate();

	/**
	 * Set status if new status value is different.
	 */
	final void setStatus(Subscription.Status newStatus, String reason) {
		// Both Expiration timer and Subscription.Unsubscribe() can change
		// Subscription status, so set lock
		synchronized (this) {
			// Repeating the current status is a no-op, so listeners never see a duplicate change.
			if (newStatus.equals(status)) {
				// don't do anything if no change
				return;
			}
			boolean activeBefore = isActive();
			status = newStatus;
			boolean activeAfter = isActive();
			// deactivate() runs once per transition from active to inactive, under the lock; the
			// listener is told of every real change, including one from inactive to inactive.
			if (activeBefore && !activeAfter) {
				this.deactivate();
			}
			PresenceListener listener = this.getListener();
			if (listener != null) {
				listener.statusChanged(this, this.getStatus(), reason);
			}
		}
	}

	public abstract PresenceListener getListener();
}
