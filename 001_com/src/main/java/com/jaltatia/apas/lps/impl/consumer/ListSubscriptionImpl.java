/*
 * Keeps a subscription to a stored list of users. It registers with the list storage for
 * membership changes and creates one member subscription per user entry. It relays those members'
 * presence and status events to the list's listener through read-only wrappers. While the list is
 * active, new entries are subscribed at once and a level change reauthorizes every member.
 * Deactivation unsubscribes all members, deregisters from storage and empties both the entry map
 * and the wrapper map.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.localdb.EntityDB;
import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListListener;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.UserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class represents a list subscription.
 * 
 */
class ListSubscriptionImpl extends LightweightSubscriptionImpl implements ListSubscription, PresenceListener, ListListener {

	private static final Logger LOG = Logger.getLogger(ListSubscriptionImpl.class);

	private final PresenceListListener listener;
	private final Watcher watcherID;
	/**
	 * Maps each user entry of the list to its member subscription. Its values decide which
	 * incoming events are relayed to the listener.
	 */
	private final Map<UserDB, ListMemberSubscription> listEnries = new ConcurrentHashMap<UserDB, ListMemberSubscription>();
	private final ListStorage storage;
	private Level requestedLevel;
	private final PresenceManager presenceManager;
	/**
	 * Caches one wrapper per member, so repeated events and lookups give the listener the same
	 * wrapper object. An entry is dropped when its member is removed or the list deactivates.
	 */
	private final Map<LightweightSubscriptionImpl, SubWrapper> wrappedSubscriptions = new ConcurrentHashMap<LightweightSubscriptionImpl, SubWrapper>();
	private final LpsProvider provider;

	public ListSubscriptionImpl(PresenceManager manager, Watcher watcherID, ListDB listId, Level level, PresenceListListener listener,
	        ListStorage listStorage, LpsProvider provider) {
		super(new ResourceListImpl(listId));
		this.provider = provider;
		presenceManager = manager;
		this.listener = listener;
		storage = listStorage;
		requestedLevel = level;
		this.watcherID = watcherID;
	}

	@Override
	synchronized public void subscribe(Date newExpiration) throws InvalidStatusException {
		LOG.debug("subscribe " + this + " " + newExpiration);
		// Calling subscribe on an already active list is a silent no-op, whereas a member
		// subscription throws in the same case.
		if (isActive()) {
			return;
		}
		// Starts with no members, so membership is rebuilt only from the entriesAdded callbacks
		// that come after registration.
		listEnries.clear();
		// The status is set before registering with storage. If entriesAdded runs during
		// registration, isActive is already true and the new members get subscribed at once.
		setStatus(Status.SUBSCRIBED, "Subscribed");
		storage.subscribe(((ResourceListImpl) getPresentityID()).getId(), this);

		// renew throws InvalidStatusException when the list is not active, so it must come after
		// setStatus.
		renew(newExpiration);
	}

	@Override
	synchronized public boolean unsubscribe() {
		LOG.debug("unsubscribe " + this);
		if (!isActive()) {
			return false;
		}
		setStatus(Status.UNSUBSCRIBED, "Unsubscribed");
		storage.unsubscribe(((ResourceListImpl) getPresentityID()).getId(), this);
		return true;
	}

	////// PresenceListener

	public void presenceChanged(Subscription subscription, Presentity presentityID, String presenceDoc) {
		// Only events from current members pass. Once a member is removed from the map, any later
		// events it sends are ignored.
		if (listEnries.values().contains(subscription)) {
			listener.presenceChanged(wrapSub(subscription), presentityID, presenceDoc);
		}
	}

	/**
	 * Read-only view handed to the list listener. Queries go to the member subscription, while
	 * every lifecycle call is refused, so members are controlled only through the list.
	 */
	private static class SubWrapper extends IntegerSubscriptionId implements Subscription {

		private final Subscription wrappee;

		public SubWrapper(LightweightSubscriptionImpl sub) {
			super(sub);
			wrappee = sub;
		}

		public String getPresence() {
			return wrappee.getPresence();
		}

		public Presentity getPresentityID() {
			return wrappee.getPresentityID();
		}

		public Level getRequestedLevel() {
			return wrappee.getRequestedLevel();
		}

		public com.jaltatia.apas.lps.api.consumer.Subscription.Status getStatus() {
			return wrappee.getStatus();
		}

		public Watcher getWatcherID() {
			return wrappee.getWatcherID();
		}

		public void renew(Date expiration) throws ServiceException {
			throw new ServiceException("Use master subscription");
		}

		public void setLevel(Level level) {
			throw new IllegalStateException("setLevel() is not supported. Use master subscription");
		}

		public void subscribe(Date expiration) throws ServiceException {
			throw new ServiceException("Use master subscription");
		}

		public boolean unsubscribe() {
			throw new IllegalStateException("unsubscribe() is not supported. Use master subscription");
		}

		public boolean isPrivilegedWatcher() {
			return false;
		}

	}

	/**
	 * Returns null for null input or for other subscription types. An existing wrapper is passed
	 * through unchanged. For a lightweight subscription, the cached wrapper is returned, or one is
	 * created and cached first.
	 */
	private SubWrapper wrapSub(Subscription subscription) {
		if (subscription == null) {
			return null;
		} else if (subscription instanceof SubWrapper) {
			return (SubWrapper) subscription;
		} else if (subscription instanceof LightweightSubscriptionImpl) {
			SubWrapper wrappedSub = wrappedSubscriptions.get(subscription);
			if (wrappedSub == null) {
				LightweightSubscriptionImpl lwSub = (LightweightSubscriptionImpl) subscription;
				wrappedSub = new SubWrapper(lwSub);
				wrappedSubscriptions.put(lwSub, wrappedSub);
			}
			return wrappedSub;
		} else {
			return null;
		}
	}

	public synchronized void statusChanged(Subscription subscription, Status newStatus, String reason) {
		if (listEnries.values().contains(subscription)) {
			listener.statusChanged(wrapSub(subscription), newStatus, reason);
		}
	}

	////// ListListener

	public synchronized void entriesAdded(ListDB listId, Collection<EntityDB> addedEntries) {
		LOG.debug("entriesAdded " + listId + ": " + addedEntries);
		// Entries that are already members are dropped, so a duplicate add creates no second
		// member and no second event. For example, adding {a, b} when a is already a member leaves
		// candidates {b}.
		Set<EntityDB> candidates = new HashSet<EntityDB>(addedEntries);
		candidates.removeAll(listEnries.keySet());
		Set<Subscription> added = new HashSet<Subscription>();
		Set<Subscription> addedWrapped = new HashSet<Subscription>();
		for (EntityDB entry : candidates) {
			// only user entries are subscribed to
			if (entry instanceof UserDB) {
				UserDB userId = (UserDB) entry;
				String userName = userId.getName();
				try {
					User user = provider.getUser(userName);
					ListMemberSubscription sub = new ListMemberSubscription(presenceManager, user, this);
					added.add(sub);
					addedWrapped.add(wrapSub(sub));
					listEnries.put(userId, sub);
				} catch (Exception e) {
					LOG.error("User instantiation error " + userName, e);
				}
			}
		}
		// The listener learns of the new members before they are subscribed, so it already holds
		// their wrappers when their first status events arrive.
		if (!addedWrapped.isEmpty()) {
			listener.entriesAdded(addedWrapped);
		}
		// Members are subscribed only while the list is active; otherwise they wait in the map.
		if (isActive()) {
			for (Subscription sub : added) {
				try {
					sub.subscribe(null);
				} catch (Exception e) {
					LOG.warn("Subscription for list member failed", e);
				}
			}
		}
	}

	public synchronized void entriesRemoved(ListDB listId, Collection<EntityDB> removedEntries) {
		LOG.debug("entriesRemoved " + listId + ": " + removedEntries);
		Set<EntityDB> candidates = new HashSet<EntityDB>(removedEntries);
		// Keeps only entries that are current members. If none match, the listener is not called.
		candidates.retainAll(listEnries.keySet());
		Set<Subscription> removed = new HashSet<Subscription>();
		for (EntityDB entry : candidates) {
			Subscription sub = listEnries.remove(entry);
			if (sub != null) {
				sub.unsubscribe();
				// The wrapper is fetched before it leaves the cache, so the listener receives the
				// same object it was given when the member was added.
				removed.add(wrapSub(sub));
				wrappedSubscriptions.remove(sub);
			}
		}
		if (!candidates.isEmpty()) {
			listener.entriesRemoved(removed);
		}
	}

	public void listNotAvailable(ListDB listId, String reason) {
		LOG.debug("listNotAvailable " + listId);
		setStatus(Status.ERROR, reason);
	}

	/**
	 * Returns a new set of wrappers, so callers cannot change the member map through it.
	 */
	synchronized public Collection<Subscription> getListSubscriptions() {
		Collection<ListMemberSubscription> subscriptions = listEnries.values();
		Set<Subscription> retValue = new HashSet<Subscription>(subscriptions.size());
		for (Subscription sub : subscriptions) {
			if (sub != null) {
				retValue.add(wrapSub(sub));
			}
		}
		return retValue;
	}

	////////// Subscription interface

	/**
	 * @return aggregated list document (not implemented yet)
	 */
	public String getPresence() {
		return null;
	}

	public Level getRequestedLevel() {
		return requestedLevel;
	}

	public Watcher getWatcherID() {
		return watcherID;
	}

	synchronized public void setLevel(Level level) {
		// An equal level returns early. Otherwise the new level is stored first, because members
		// read it from this list through getRequestedLevel, and then each member is asked to
		// reauthorize.
		if (level.equals(requestedLevel)) {
			return;
		}
		requestedLevel = level;
		if (isActive()) {
			for (ManageredSubscription s : listEnries.values()) {
				if (s != null) {
					s.reauthorize();
				}
			}
		}

	}

	/**
	 * Only an active list can be renewed. The expiration manager tracks the list object itself,
	 * separately from its members.
	 */
	public void renew(Date expiration) throws InvalidStatusException {
		if (isActive()) {
			presenceManager.getExpirationManager().renewExpiration(this, expiration);
		} else {
			throw new InvalidStatusException("Current status is " + getStatus());
		}
	}

	////// SubscriptionControl

	public synchronized Subscription getSubscription(User presentity) {
		// Builds a UserDB key from the UserImpl's id and name and returns the matching member's
		// wrapper, or null when no member matches. A presentity that is not a UserImpl fails the
		// cast.
		UserID userID = ((UserImpl) presentity).getId();
		return wrapSub(listEnries.get(new UserDB(userID.getId(), userID.getName())));
	}

	@Override
	protected void deactivate() {
		// Deregisters from storage and cancels the list's expiry, then unsubscribes each member.
		// Both maps are then emptied, so a later subscribe starts from nothing.
		storage.unsubscribe(((ResourceListImpl) getPresentityID()).getId(), this);
		presenceManager.getExpirationManager().cancelExpiration(this);
		for (ManageredSubscription s : listEnries.values()) {
			if (s != null) {
				s.unsubscribe();
			}
		}
		listEnries.clear();
		wrappedSubscriptions.clear();
	}

	@Override
	public PresenceListener getListener() {
		return listener;
	}

	@Override
	protected void finalize() throws Throwable {
		// Unsubscribes when the object is collected. unsubscribe returns false at once if the list
		// is already inactive.
		unsubscribe();
		super.finalize();
	}

	public boolean isPrivilegedWatcher() {
		return false;
	}

}
