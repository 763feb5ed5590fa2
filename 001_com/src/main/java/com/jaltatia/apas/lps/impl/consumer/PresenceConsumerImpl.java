/*
 * Lets one watcher create ongoing and list subscriptions through the presence manager, and also
 * run a blocking one-shot presence query. The query opens one short-lived subscription per user,
 * each with its own response object as listener. A shared collector tracks the subscriptions still
 * pending. It wakes the caller when every one has answered or once a wait ends past the deadline.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class implements the PresenceConsumer API interface. It provides all the functionalities for a consumer: create and manage both simple and list
 * subscriptions.
 * 
 */
public class PresenceConsumerImpl implements PresenceConsumer {

	private static final Logger LOG = Logger.getLogger(PresenceConsumerImpl.class);
	/**
	 * Ten seconds. It is used both as the expiration of query subscriptions and as the length of
	 * each wait in waitForCompletion.
	 */
	private static final long TMP_SUBSCRIPTION_EXPIRATION_TIME = 10 * 1000;
	private final PresenceManager presenceManager;
	private final Watcher watcherId;

	public PresenceConsumerImpl(Watcher watcherId, PresenceManager presenceManager) {
		if (watcherId == null || presenceManager == null) {
			throw new IllegalArgumentException();
		}
		this.watcherId = watcherId;
		this.presenceManager = presenceManager;
	}

	public Subscription createSubscription(User presentityID, Level level, PresenceListener listener) {
		return presenceManager.createSubscription(presentityID, watcherId, level, listener);
	}

	public Subscription createSubscription(User presentityID, Level level, PresenceListener listener, boolean isPrivilegedWatcher) {
		return presenceManager.createSubscription(presentityID, watcherId, level, listener, isPrivilegedWatcher);
	}

	/**
	 * Listener and result for one queried user. It starts as NOT_AVAILABLE, which is what the
	 * caller sees if no answer arrives before the wait ends.
	 */
	private static class PresenceResponseImpl implements PresenceResponse, PresenceListener {

		private final User presentityId;
		private final ResponseCollector collector;
		private String presenceDocument;
		private ResultCode resultCode = ResultCode.NOT_AVAILABLE;

		public PresenceResponseImpl(User presentityId, ResponseCollector collector) {
			this.presentityId = presentityId;
			this.collector = collector;
		}

		public String getPresenceDocument() {
			return presenceDocument;
		}

		public User getPresentityId() {
			return presentityId;
		}

		public ResultCode getResultCode() {
			return resultCode;
		}

		public void presenceChanged(Subscription subscription, Presentity pres, String presenceDoc) {
			// The first presence document is taken as the answer. It is stored and marked OK, the
			// subscription is dropped, and the collector is told this user is done.
			presenceDocument = presenceDoc;
			resultCode = ResultCode.OK;
			subscription.unsubscribe();
			collector.remove(subscription);
		}

		public void statusChanged(Subscription subscription, Subscription.Status status, String failureReason) {
			// Ignores any event after an OK result, and ignores the ordinary progress states. Any
			// other status ends the query for this user. BLOCKED or INVALID_PRESENTITY, read from
			// the subscription itself, refine the code; otherwise it stays NOT_AVAILABLE, and the
			// reason replaces the document.
			if (resultCode == ResultCode.OK || status == Subscription.Status.PENDING || status == Subscription.Status.SUBSCRIBED
					|| status == Subscription.Status.UNSUBSCRIBED) {
				return;
			}
			if (subscription.getStatus() == Subscription.Status.BLOCKED) {
				resultCode = ResultCode.ACCESS_BLOCKED;
			}
			if (subscription.getStatus() == Subscription.Status.INVALID_PRESENTITY) {
				resultCode = ResultCode.INVALID_ID;
			}
			presenceDocument = failureReason;
			collector.remove(subscription);
		}
	}

	/**
	 * Holds the subscriptions still awaiting an answer, and wakes any waiter once the set becomes
	 * empty.
	 */
	private static class ResponseCollector {

		private final Set<Subscription> monitoredSubs = new HashSet<Subscription>();

		ResponseCollector() {
		}

		synchronized void add(Subscription sub) {
			monitoredSubs.add(sub);
		}

		synchronized void remove(Subscription sub) {
			monitoredSubs.remove(sub);
			if (monitoredSubs.isEmpty()) {
				notifyAll();
			}
		}

		synchronized void waitForCompletion() throws ServiceException {
			try {
				long timeToStop = System.currentTimeMillis() + TMP_SUBSCRIPTION_EXPIRATION_TIME;
				// The loop repeats the wait after spurious wake-ups. The deadline is checked only
				// between waits, and each wait lasts up to the full ten seconds. So if the caller
				// enters at t and is woken at t+4s with entries left, it can wait until about
				// t+14s.
				while (!monitoredSubs.isEmpty() && System.currentTimeMillis() < timeToStop) {
					wait(TMP_SUBSCRIPTION_EXPIRATION_TIME);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag before turning the interruption into a
				// ServiceException.
				Thread.currentThread().interrupt();
				throw new ServiceException(e);
			}
		}
	}

	public List<PresenceResponse> getPresence(List<User> presentityIds, Level level, boolean isPrivilegedWatcher) throws ServiceException {
		List<PresenceResponse> list = new ArrayList<PresenceResponse>(presentityIds.size());
		Date expiration = new Date(System.currentTimeMillis() + TMP_SUBSCRIPTION_EXPIRATION_TIME);
		ResponseCollector collector = new ResponseCollector();
		Subscription sub;
		PresenceResponseImpl resp;
		for (User presentity : presentityIds) {
			resp = new PresenceResponseImpl(presentity, collector);
			list.add(resp);
			// Privileged and normal watchers go through different manager overloads.
			if (isPrivilegedWatcher) {
				sub = createSubscription(presentity, level, resp, isPrivilegedWatcher);
			} else {
				sub = createSubscription(presentity, level, resp);
			}
			// The subscription is added before subscribe, so an answer delivered during subscribe
			// can remove it. Added afterwards, it would stay in the set until the deadline.
			collector.add(sub);
			try {
				sub.subscribe(expiration);
			} catch (Exception e) {
				// A failed subscribe is reported through the response itself, which ends its wait.
				// Its code stays NOT_AVAILABLE unless the subscription's own status is BLOCKED or
				// INVALID_PRESENTITY.
				resp.statusChanged(sub, Subscription.Status.ERROR, e.getMessage());
				LOG.warn("getPresence() failed, user=" + presentity, e);
			}
		}
		// Responses are returned in input order. Any still unanswered when the wait ends keep
		// NOT_AVAILABLE.
		collector.waitForCompletion();
		return list;
	}

	public List<PresenceResponse> getPresence(List<User> presentityIds, Level level) throws ServiceException {
		return getPresence(presentityIds, level, false);
	}

	public ListSubscription createListSubscription(String listName, Level level, PresenceListListener listener) {
		return presenceManager.createListSubscription(listName, watcherId, level, listener);
	}

}
