/*
 * Routes presence subscriptions from watchers to presentities through asynchronous authorization,
 * a per-presentity WatcherList, and one shared transport subscription per IPS URI. subscribe marks
 * a subscription PENDING, files it in the presentity's WatcherList, and queues authorization on
 * workManager. The authorization transport answers through PMAuthorizationListener with accept,
 * reject or pending, and each answer re-files the subscription in its WatcherList.
 * subscribeForPresence then brings subscribedPresentities and the transport into line, and
 * incoming notifications are dispatched through that same map. setLpsLifecycle must be called
 * before subscribe, and onStart must run first because it creates the expiration manager and the
 * contact list factory.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.localdb.EntityDB;
import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListListener;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExpirationEvent;
import com.jaltatia.apas.lps.impl.ExpirationListener;
import com.jaltatia.apas.lps.impl.ExpirationManager;
import com.jaltatia.apas.lps.impl.ExpirationManagerImpl;
import com.jaltatia.apas.lps.impl.ExternalUserIDImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.UserImpl;
import com.jaltatia.apas.lps.impl.lifecycle.LifecycleException;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleListener;
import com.jaltatia.apas.lps.impl.transport.AuthorizationListener;
import com.jaltatia.apas.lps.impl.transport.AuthorizationTransportManager;
import com.jaltatia.apas.lps.impl.transport.ConsumerTransportManager;
import com.jaltatia.apas.lps.impl.transport.NotificationEvent;
import com.jaltatia.apas.lps.impl.transport.NotifyListener;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.apas.lps.impl.transport.authorization.AuthorizationChangeEvent;
import com.jaltatia.apas.lps.impl.transport.authorization.AuthorizationChangeListener;
import com.jaltatia.apas.lps.impl.utils.AsyncFactory;
import com.jaltatia.apas.lps.impl.utils.LPSWorkManager;
import com.jaltatia.apas.lps.impl.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Manages bindings between a registered WatcherList instances and PresenceListener
 */
public class InternalPresenceManager implements PresenceManager,
		LpsLifecycleListener, NotifyListener, AuthorizationChangeListener,
		ExpirationListener<LightweightSubscriptionImpl> {
	private static final Logger LOG = Logger
			.getLogger(InternalPresenceManager.class);
	/**
	 * Reason passed to every subscription terminated by onStop.
	 */
	private static final String LPS_STOPPED = "LPS Stopped";

	/**
	 * Used by createListSubscription to wrap each list listener together with callBackManager.
	 */
	private static final AsyncFactory<PresenceListListener> LIST_LISTENER_ASYNCRONIZER = AsyncFactory
			.getAsyncFactory(PresenceListListener.class);
	private final ConsumerTransportManager transportManager;

	private final AuthorizationTransportManager authTransportManager;

	/**
	 * Maps presentity to registered WatcherLists.
	 */
	final private WatcherListRegistry watcherListRegistry;

	/**
	 * Created anew on every onStart and stopped and cleared in onStop, so it is null until the
	 * first start.
	 */
	private ExpirationManagerImpl<LightweightSubscriptionImpl> expirationManager;

	/**
	 * Runs SubscriptionWork, so authorization requests never execute on the caller's thread.
	 */
	private final Executor workManager;

	/**
	 * Set by setLpsLifecycle; subscribe synchronizes on it, so it must be non-null before any
	 * subscribe call.
	 */
	private LpsLifecycle lifecycle;

	/**
	 * May be null, in which case handleAsyncAuthorizationException silently drops the exception.
	 */
	private TransportExceptionListener authorizationExceptionListener;

	private static final AsyncFactory<PresenceListener> LISTENER_ASYNCRONIZER = AsyncFactory
			.getAsyncFactory(PresenceListener.class);

	/**
	 * Stays null unless a class name is configured; it is handed to every WatcherList created
	 * afterwards.
	 */
	private PresenceTransform presenceTransform;

	/**
	 * When true, a rejected watcher is "politely blocked": it stays in state
	 * SUBSCRIBED. Otherwise the rejected watcher moves to state BLOCKED.
	 */
	private boolean politeBlock;

	private final LpsProvider provider;

	/**
	 * Thread pool for callbacks
	 */
	private final LPSWorkManager callBackManager;

	// Listener for presentity name changes
	private final UserListener userListener;
	/**
	 * Replaced on every onStart (stopping the previous one) and stopped and nulled in onStop.
	 */
	private ContactListFactory listStorageFactory;

	/**
	 * Protected from concurrent access by <code> synchronized(subscribedPresentities) </code>
	 */
	private final Map<String, WatcherList> subscribedPresentities = new HashMap<String, WatcherList>();

	/**
	 * Registers itself with both transports, so notifications and authorization changes reach this
	 * instance from construction on, although subscriptions work only after setLpsLifecycle and
	 * onStart.
	 */
	public InternalPresenceManager(ConsumerTransportManager ctm,
			AuthorizationTransportManager authTransportManager,
			Executor workManager, LpsProvider provider) {
		this.provider = provider;
		this.workManager = workManager;
		this.callBackManager = new LPSWorkManager("LPS-Callback");

		this.transportManager = ctm;
		this.authTransportManager = authTransportManager;
		transportManager.setNotifyListener(this);

		watcherListRegistry = new WatcherListRegistry();
		authTransportManager.setAuthorizationChangeListener(this);

		// Keeps registry and transport subscription keyed by the presentity's current name; an
		// InvalidStatusException from the IPS id conversion is only logged.
		userListener = new UserListener() {
			@Override
			public void onNameChanged(UserID source, String oldName) {
				try {
					InternalPresenceManager.this
							.userNameChanged(source, oldName);
				} catch (InvalidStatusException e) {
					LOG.error("onNameChanged(): failed. Source=" + source
							+ ", oldName=" + oldName, e);
				}
			}
		};
	}

	@Override
	public void onStart(LpsProperties properties) throws LifecycleException {
		// The callback pool is started first because listeners wrapped later are dispatched
		// through it.
		callBackManager.start();
		// A LifecycleException here aborts the start before the expiration manager and the list
		// storage exist.
		initPresenceTransform(properties.getPresenceTransformClassName());
		expirationManager = new ExpirationManagerImpl<LightweightSubscriptionImpl>(
				this);
		this.politeBlock = properties.isPoliteBlock();
		ContactListFactory factory = new DataGridContactListFactory(properties);
		setListStorageFactory(factory);
		listStorageFactory.start();
		expirationManager.start();
	}

	@SuppressWarnings("unchecked")
	private void initPresenceTransform(String presenceTransformClassName)
			throws LifecycleException {
		// A null class name leaves presenceTransform as it was, which is null on the first start.
		if (presenceTransformClassName != null) {
			try {
				Class<PresenceTransform> presenceTransformClass = (Class<PresenceTransform>) Class
						.forName(presenceTransformClassName);
				// The unchecked cast is checked only at this assignment, so a class that does not
				// implement PresenceTransform fails here and, like any other load failure, becomes
				// a LifecycleException.
				presenceTransform = presenceTransformClass.newInstance();
			} catch (Exception e) {
				String message = "Could not load PresenceTranform implementation : "
						+ presenceTransformClassName;
				LOG.error(message, e);
				throw new LifecycleException(message, e);
			}
		}
	}

	@Override
	public void subscribe(final ManageredSubscription subscription, Date expiration)
			throws InvalidStatusException {
		if (subscription == null) {
			throw new IllegalArgumentException();
		}

		// Makes the state check, registration and expiration setting one unit with respect to
		// other code locking the same lifecycle object.
		synchronized (lifecycle) {
			checkLifecycleState();
			// Only registration happens synchronously; authorization completes later, so the
			// expiration is set while the status is still PENDING.
			asyncRequestAuthorization(subscription);
			expirationManager.setExpiration(subscription, expiration);
		}
	}

	/**
	 * Runs on a workManager thread. The watcher is either a UserImpl, unwrapped to its id, or an
	 * EntityID used directly.
	 */
	void authoriseSubscription(ManageredSubscription subscription) {
		AuthorizationListener authListener = new PMAuthorizationListener(
				subscription);
		try {
			UserID presentityId = ((UserImpl) subscription.getPresentityID())
					.getId();
			Watcher watcher = subscription.getWatcherID();
			EntityID watcherId;
			if (watcher instanceof UserImpl) {
				watcherId = ((UserImpl) watcher).getId();
			} else {
				watcherId = (EntityID) watcher;
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Requesting Autorization for presentity '"
						+ presentityId + "' and watcher '" + watcherId + "'");
			}
			// Does not wait for the answer, which arrives later through authListener's accept,
			// reject or pending callbacks.
			authTransportManager.requestAuthorization(
					presentityId, watcherId, authListener,
					subscription.isPrivilegedWatcher());
			LOG.debug("Done !");
		} catch (Exception e) {
			// unexpected:
			LOG.error("Error authorizing subscription " + subscription
					+ " status: " + subscription.getStatus(), e);
			// Any failure removes the subscription with status ERROR, which can drop the
			// presentity's transport subscription, and reports the error to the exception listener
			// with MEDIUM severity.
			removeSubscription(subscription, Subscription.Status.ERROR,
					e.getMessage());
			// asynchronous exception handler
			handleAsyncAuthorizationException(new LpsException(e,
					LpsException.Severity.MEDIUM));
		}
	}

	/**
	 * Shared by first-time subscribe and reauthorize, so both take the same authorization path.
	 */
	private class SubscriptionWork implements Runnable {
		private final ManageredSubscription subscription;

		public SubscriptionWork(ManageredSubscription sub) {
			this.subscription = sub;
		}

		@Override
		public void run() {
			authoriseSubscription(subscription);
		}
	}

	private void asyncRequestAuthorization(final ManageredSubscription subscription) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Sending authorization request for the watcher "
					+ subscription.getWatcherID() + " and the presentity "
					+ subscription.getPresentityID());
		}
		// Set before registration so the subscription already counts as active (isActive accepts
		// PENDING) when callbacks check it.
		subscription.setStatus(Subscription.Status.PENDING,
				"Await authorization");
		registerSubscription(subscription);
		workManager.execute(new SubscriptionWork(subscription));
	}

	/**
	 * Called by transport layer when presentity info is recieved.
	 * 
	 * @param presentityURI
	 * @param rpid
	 */
	void handlePresenceUpdate(String presentityURI, Element rpid) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Updating presence for '" + presentityURI + "' - " + rpid);
		}
		WatcherList wList;
		// Lookup and update run under one lock, so a concurrent rename or termination cannot move
		// or drop the list mid-update; URIs without an entry are only logged.
		synchronized (subscribedPresentities) {
			wList = subscribedPresentities.get(presentityURI);
			if (wList != null) {
				wList.updatePresence(rpid);
			} else {
				if (LOG.isInfoEnabled()) {
					LOG.info(MessageUtils.getFormattedMessage(
							InternalPresenceManager.class, "info.noWatchers",
							presentityURI));
				}
			}
		}
	}

	/**
	 * Called by transport layer when subscription is accepted by PS. It means
	 * that subscription is authorized from the standpoint of IPS. However it
	 * is unknown if the watcher is authorized from the standpoint of PPS. PPS
	 * must reject subscription if it is unauthorized.
	 * 
	 * @param subId
	 * @param filter
	 */
	void handleAcceptSubscription(ManageredSubscription subId,
			AccessFilter filter) {
		// Accept callbacks for subscriptions that are no longer SUBSCRIBED, PENDING or BLOCKED,
		// such as expired ones, are ignored.
		if (!subId.isActive()) {
			return;
		}
		if (LOG.isInfoEnabled()) {
			LOG.info("Subscription accepted. SubId: " + subId + ", filter: "
					+ filter);
		}
		moveSubscription(subId, filter);
	}

	/**
	 * Remove WatcherList of the unified presence is there is no subscriptions
	 * left.
	 * 
	 * @param subId
	 *            subscription to remove
	 * @param status
	 *            can be one of : <B>BLOCKED, TERMINATED, EXPIRED, ERROR</B>
	 * @param reason
	 */
	@Override
	public boolean removeSubscription(ManageredSubscription subId,
			Subscription.Status status, String reason) {
		if (LOG.isInfoEnabled()) {
			LOG.info("Removing. SubId: " + subId + " -> " + status + ": "
					+ reason);
		}
		// Captured before removal, so the return value says whether the subscription was still
		// active when removed.
		boolean result = subId.isActive();
		WatcherList watcherList = watcherListRegistry.removeSubscription(subId,
				status, reason);
		// When the registry hands back a WatcherList, subscribeForPresence re-checks it and
		// unsubscribes the transport if the list no longer reports isSubscribed.
		if (watcherList != null) {
			subscribeForPresence(watcherList, subId);
		}
		return result;
	}

	/**
	 * Looks the list up by the presentity's UserID; if handleSubscriptionTermination already
	 * dropped it, the call is only logged.
	 */
	void moveSubscription(ManageredSubscription sub, AccessFilter filter) {
		// Search by presentity id
		WatcherList wList = watcherListRegistry.get(((UserImpl) sub
				.getPresentityID()).getId());
		if (wList == null) {
			LOG.warn("Subscription is not registered. SubID: " + sub
					+ ", filter " + filter);
		} else {
			wList.moveSubscription(sub, filter);
			subscribeForPresence(wList, sub);
		}
	}

	@Override
	public void reauthorize(ManageredSubscription sub) {
		workManager.execute(new SubscriptionWork(sub));
	}

	private void registerSubscription(ManageredSubscription subscription) {
		UserID presentityId = ((UserImpl) subscription.getPresentityID())
				.getId();
		// Shares this lock with userNameChanged, so a rename cannot interleave with creating or
		// filling a WatcherList.
		synchronized (watcherListRegistry) {
			// Remove if already registered
			presentityId.removeUserListener(userListener);
			// Add listener for future name changes
			presentityId.addUserListener(userListener);
			WatcherList wList = watcherListRegistry.get(presentityId);
			// The first subscription to a presentity creates its list, keyed by UserID but
			// carrying the IPS id. If the id conversion fails, nothing is registered and
			// IllegalStateException reaches the subscribe caller.
			if (wList == null) {
				try {
					// Convert between IPS-specific presence ID and JID-like
					// presence ID
					String ipsId = provider.toIpsID(presentityId.getName());
					wList = new WatcherList(ipsId, presenceTransform);
					watcherListRegistry.register(presentityId, wList);
				} catch (InvalidStatusException e) {
					throw new IllegalStateException(
							"failed to get presence jid for user "
									+ presentityId, e);
				}
			}
			wList.addSubscription(subscription);
		}
	}

	private void subscribeForPresence(WatcherList wList,
			ManageredSubscription sub) {
		LOG.debug("subscribeForPresence() " + wList);
		String ipsId = wList.getIpsUri();

		// External presentities also get a per-watcher external subscription, opened while this
		// subscription is active and closed once it is not.
		if (sub.getPresentityID() instanceof UserImpl
				&& ((UserImpl) sub.getPresentityID()).getId() instanceof ExternalUserIDImpl) {
			if (sub.isActive()) {
				handleSubscribeToExternalPresentity(sub);
			} else {
				handleUnsubscribeToExternalPresentity(sub);
			}
		}

		boolean needToSubscribe = false;
		boolean needToUnsubscribe = false;
		// Decides under the lock and calls the transport after it. The first subscribed list for a
		// URI adds the entry and subscribes once, and a second watcher finds the key and sends
		// nothing. A list no longer subscribed unsubscribes only if an entry existed.
		synchronized (subscribedPresentities) {
			if (wList.isSubscribed()) {
				if (!subscribedPresentities.keySet().contains(ipsId)) {
					subscribedPresentities.put(ipsId, wList);
					needToSubscribe = true;
				}
			} else {
				needToUnsubscribe = subscribedPresentities.remove(ipsId) != null;
			}
		}
		// IPS operations should not be inside synchronized block !
		if (needToUnsubscribe) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Un-Subscribing for the presence of " + ipsId);
			}
			transportManager.unsubscribeForPresence(ipsId);
		}
		if (needToSubscribe) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Subscribing for the presence of " + ipsId);
			}
			transportManager.subscribeForPresence(ipsId);
		}
	}

	private void handleSubscribeToExternalPresentity(ManageredSubscription sub) {
		LOG.debug("handleSubscriptionToExternalPresentity()");
		// The transport identifies external subscriptions by the watcher's numeric id plus the
		// presentity name.
		long watcherId = ((UserImpl) sub.getWatcherID()).getId().getId();
		transportManager.subscribeForExternalPresence(watcherId, sub
				.getPresentityID().getName(), sub);
	}

	private void handleUnsubscribeToExternalPresentity(ManageredSubscription sub) {
		LOG.debug("handleUnsubscribeToExternalPresentity()");
		long watcherId = ((UserImpl) sub.getWatcherID()).getId().getId();
		transportManager.unsubscribeForExternalPresence(watcherId, sub
				.getPresentityID().getName(), sub);
	}

	/**
	 * On a rename from old to new name, sets the list's URI to toIpsID(new) and moves the map
	 * entry from toIpsID(old) to toIpsID(new). The transport is then unsubscribed from the old URI
	 * and subscribed to the new one. Returns early if no list is registered, or if no transport
	 * subscription exists, in which case only the list's URI changes.
	 */
	void userNameChanged(UserID user, String oldName)
			throws InvalidStatusException {
		// remove subscription from IPS, rename WatcherList and related
		// registration and resubscribe with new IPS uri:
		String ipsUriOld = provider.toIpsID(oldName);
		String ipsUri = provider.toIpsID(user.getName());
		WatcherList wList;
		// Registry and map locks are taken one after the other, never nested, and the transport
		// calls run outside both.
		synchronized (watcherListRegistry) {
			wList = watcherListRegistry.get(user);
			if (wList == null) {
				return;
			}
			// synchronize with updatePresence()
			wList.setIpsUri(ipsUri);
		}
		synchronized (subscribedPresentities) {
			wList = subscribedPresentities.remove(ipsUriOld);
			if (wList == null) {
				return;
			}
			subscribedPresentities.put(ipsUri, wList);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Un-Subscribing for the presence of " + ipsUriOld);
		}
		transportManager.unsubscribeForPresence(ipsUriOld);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Subscribing for the presence of " + ipsUri);
		}
		transportManager.subscribeForPresence(ipsUri);
	}

	/**
	 * With politeBlock the watcher is moved to SUBSCRIBED and updatePresenceNotify is called only
	 * on an actual status change; otherwise the status becomes BLOCKED. Either way the
	 * subscription is re-filed without a filter.
	 */
	void handleRejectSubscription(ManageredSubscription subId) {
		if (subId.isActive()) {
			if (politeBlock) {
				LOG.info("Subscription politely blocked : " + subId);
				if (subId.getStatus() != Subscription.Status.SUBSCRIBED) {
					subId.setStatus(Subscription.Status.SUBSCRIBED,
							"Authorized");
					subId.updatePresenceNotify();
				}
			} else {
				LOG.info("Subscription authorization rejected : " + subId);
				subId.setStatus(Subscription.Status.BLOCKED, "Blocked");
			}
			moveSubscription(subId, null);
		}
	}

	/**
	 * Handle termination of the IPS subscription for a presentity: drop its
	 * WatcherList and terminate the watchers' subscriptions.
	 * 
	 * @param presentityURI
	 * @param reason
	 */
	void handleSubscriptionTermination(String presentityURI, String reason) {
		LOG.info("IPS subscription terminated for '" + presentityURI
				+ "', the reason: " + reason);
		WatcherList w;
		synchronized (subscribedPresentities) {
			// Drops both the map entry and the registry entry, so later updates or moves for this
			// presentity find nothing; the list then terminates its subscriptions while the map
			// lock is still held.
			if ((w = subscribedPresentities.remove(presentityURI)) != null) {
				this.watcherListRegistry.remove(w);
				w.subscriptionTerminated(reason);
			}
		}
	}

	/**
	 * Perform final notification and termination for the Subscription
	 */
	@Override
	public void onExpiration(
			ExpirationEvent<LightweightSubscriptionImpl> e) {
		LightweightSubscriptionImpl subId = e.getExpirationKey();
		// SubscriptionImpl instances go through removeSubscription so their WatcherList and
		// transport subscription are updated; other lightweight subscriptions only change status,
		// which triggers deactivate if they were active.
		if (subId instanceof SubscriptionImpl) {
			removeSubscription((SubscriptionImpl) subId,
					Subscription.Status.EXPIRED, "Expired");
		} else {
			subId.setStatus(Subscription.Status.EXPIRED, "Expired");
		}
	}

	@Override
	public void onAuthorizationChange(AuthorizationChangeEvent e) {
		UserID presentityId = e.getPresentityId();
		EntityID watcherId = e.getWatcherId();
		if (LOG.isDebugEnabled()) {
			LOG.debug("handleAuthorizationChange - presentity : "
					+ presentityId + " watcher : " + watcherId);
		}
		// The registry decides which subscriptions of this presentity and watcher pair need new
		// authorization.
		watcherListRegistry.updateAuthorization(presentityId, watcherId);
	}

	void handleAsyncAuthorizationException(LpsException e) {
		if (authorizationExceptionListener != null) {
			authorizationExceptionListener.exceptionThrown(e);
		}
	}

	@Override
	public void onStop() {
		// Terminate all subscriptions
		watcherListRegistry.terminateAllSubscriptions(LPS_STOPPED);
		subscribedPresentities.clear();
		if (listStorageFactory != null) {
			listStorageFactory.stop();
			listStorageFactory = null;
		}
		expirationManager.stop();
		expirationManager.clear();
		callBackManager.stop();
	}

	@Override
	public void onSuspend() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * this class is responsible for performing the actual accept or reject call back
	 */
	private class PMAuthorizationListener implements AuthorizationListener {
		private final ManageredSubscription subscription;

		public PMAuthorizationListener(ManageredSubscription sub) {
			this.subscription = sub;
		}

		@Override
		public void onAcceptSubscription(AccessFilter filter) {
			InternalPresenceManager.this.handleAcceptSubscription(subscription,
					filter);
		}

		@Override
		public void onRejectSubscription() {
			InternalPresenceManager.this.handleRejectSubscription(subscription);
		}

		@Override
		public Level getLevel() {
			return subscription.getRequestedLevel();
		}

		@Override
		public void onPendingSubscription() {
			InternalPresenceManager.this.handleSubscriptionPending(subscription);
		}
	}

	/**
	 * The presentity has not decided yet, so an active subscription is reset to PENDING and
	 * re-filed without a filter.
	 */
	void handleSubscriptionPending(ManageredSubscription subscription) {
		if (subscription.isActive()) {
			subscription.setStatus(Subscription.Status.PENDING,
					"Waiting for Presentity authorizaton");
			moveSubscription(subscription, null);
		}
	}

	@Override
	public void onNotify(NotificationEvent e) {
		this.handlePresenceUpdate(e.getPresentityURI(), e.getRpid());
	}

	@Override
	public void onTerminate(NotificationEvent e) {
		// Combines a localized prefix with the transport's own reason before terminating all
		// watchers of that URI.
		String reason = MessageUtils.getMessage(
				InternalPresenceManager.class, "terminate.reason");
		this.handleSubscriptionTermination(e.getPresentityURI(), reason + ": "
				+ e.getReason());
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public Collection<String> getSubscriberdPresentities() {
		synchronized (subscribedPresentities) {
			// Returns a copy, so callers can iterate without holding the map lock.
			return new ArrayList<String>(subscribedPresentities.keySet());
		}
	}

	@Override
	public void setLpsLifecycle(LpsLifecycle lpsLifecycle) {
		this.lifecycle = lpsLifecycle;
		// Registers for lifecycle events, which drive onStart and onStop.
		lpsLifecycle.addLpsLifecycleListener(this);
	}

	@Override
	public void setAuthorizationExceptionListener(
			TransportExceptionListener listener) {
		this.authorizationExceptionListener = listener;
	}

	@Override
	public void checkLifecycleState() throws InvalidStatusException {
		if (lifecycle == null) {
			throw new IllegalStateException(
					"The lifecycle should be set for this class");
		}
		lifecycle.checkStarted();
	}

	@Override
	public Subscription createSubscription(User presentityId,
			Watcher watcherId, Level level, PresenceListener listener) {
		// Defaults to a non-privileged watcher.
		return this.createSubscription(presentityId, watcherId, level,
				listener, false);
	}

	@Override
	public Subscription createSubscription(User presentityId,
			Watcher watcherId, Level level, PresenceListener listener,
			boolean isPrivilegedWatcher) {
		// The subscription is only created here and is registered when its subscribe is called;
		// its listener is wrapped with callBackManager.
		return new SubscriptionImpl(this, presentityId, watcherId, level,
				LISTENER_ASYNCRONIZER.createAsyncCopy(listener, callBackManager),
				isPrivilegedWatcher);
	}

	/**
	 * Stops the factory being replaced, so restarting never leaves two factories running.
	 */
	synchronized void setListStorageFactory(ContactListFactory factory) {
		if (listStorageFactory != null) {
			listStorageFactory.stop();
		}
		listStorageFactory = factory;
	}

	@Override
	public ListSubscription createListSubscription(String listName,
			Watcher watcherId, Level level, PresenceListListener listener) {
		EntityID id;
		if (watcherId instanceof UserImpl) {
			id = ((UserImpl) watcherId).getId();
		} else {
			id = (EntityID) watcherId;
		}
		UserDB user = null;
		ListDB list;
		// Users pass their UserDB so their own lists, including a default list, can be found;
		// other entities get a null UserDB and must name the list.
		if (id instanceof UserID) { // not external watchers
			user = new UserDB(id.getId(), id.getName());
			list = listStorageFactory.getListByName(listName, user);
		} else {
			// a non-user watcher has no default list, so the name is required
			if (listName == null) {
				throw new NullPointerException(
						"There is no default list for a Contact");
			}
			list = listStorageFactory.getListByName(listName, null);
		}
		// proxy contact list access through the current list storage factory
		final UserDB watcher = user;

		LOG.debug("Watcher: " + watcher);
		LOG.debug("List: " + list);
		// The proxy calls getStorage on every access, so after a restart replaces
		// listStorageFactory the existing list subscriptions use the new factory.
		ListStorage storage = new ListStorage() {
			@Override
			public Collection<EntityDB> getListContent(ListDB listId) {
				return getStorage(watcher).getListContent(listId);
			}

			@Override
			public boolean subscribe(ListDB listId, ListListener theListener) {
				return getStorage(watcher).subscribe(listId, theListener);
			}

			@Override
			public boolean unsubscribe(ListDB listId, ListListener theListener) {
				return getStorage(watcher).unsubscribe(listId, theListener);
			}
		};
		return new ListSubscriptionImpl(this, watcherId, list, level,
				LIST_LISTENER_ASYNCRONIZER.createAsyncCopy(listener,
						callBackManager), storage, provider);
	}

	final ListStorage getStorage(UserDB watcher) {
		// Reads the current factory field, which is null after onStop.
		return listStorageFactory.getFlatListStorage(watcher);
	}

	@Override
	public final ExpirationManager<LightweightSubscriptionImpl> getExpirationManager() {
		return expirationManager;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.jaltatia.apas.lps.impl.consumer.PresenceManager#getUserIdByName(java.lang.String)
	 */
	@Override
	public UserID getUserIdByName(String userName)
			throws InvalidIdentityException {
		// Translates the data-layer DataNotFoundException into the API's InvalidIdentityException.
		try {
			return authTransportManager.getUserByName(userName);
		} catch (DataNotFoundException e) {
			throw new InvalidIdentityException(e);
		}
	}
}
