package com.jaltatia.apas.lps.impl.consumer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Identity of a subscription: a unique integer. A wrapper made from a subscription shares its id, and so
 * is equal to it.
 */
public class IntegerSubscriptionId {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final int id;

	public IntegerSubscriptionId() {
		// Ids start at 1 and are unique across threads until the counter passes Integer.MAX_VALUE.
		id = NEXT_ID.incrementAndGet();
	}

	public IntegerSubscriptionId(LightweightSubscriptionImpl subscription) {
		// Takes the id the subscription got as an IntegerSubscriptionId. No new number is drawn.
		id = ((IntegerSubscriptionId) subscription).id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntegerSubscriptionId && ((IntegerSubscriptionId) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "Subscription#" + id;
	}
}
