/*
 * Presents an external user, identified by a URI, as a presence watcher. Each consumer operation
 * is passed straight to a PresenceConsumerImpl created in the constructor from this object and the
 * given presence manager. The class adds no state beyond that delegate and changes no arguments or
 * results, except that the two-argument getPresence supplies false for the privileged flag.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.db.ExternalUser;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ExternalWatcher;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

import java.util.List;

/**
 * Implements the ExternalWatcher interface.
 */
public class ExternalWatcherImpl extends ExternalUser implements ExternalWatcher {
	/**
	 * Created once in the constructor and never replaced, so every call on this watcher goes to
	 * the same consumer.
	 */
	private final PresenceConsumer presConsumer;

	public ExternalWatcherImpl(String uri, PresenceManager presManager) {
		super(uri);
		// The consumer receives this object before the constructor returns; super(uri) has already
		// run, but presConsumer is not assigned yet.
		presConsumer= new PresenceConsumerImpl(this, presManager);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.api.consumer.PresenceConsumer#createListSubscription(java.lang.String, com.jaltatia.apas.lps.api.Level, com.jaltatia.apas.lps.api.consumer.PresenceListListener)
	 */
	@Override
	public ListSubscription createListSubscription(String list, Level level,
			PresenceListListener listener) throws ServiceException, InvalidIdentityException {
		// Passed through unchanged; any ServiceException or InvalidIdentityException comes from
		// the delegate.
		return presConsumer.createListSubscription(list, level, listener);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.api.consumer.PresenceConsumer#createSubscription(com.jaltatia.apas.lps.api.User, com.jaltatia.apas.lps.api.Level, com.jaltatia.apas.lps.api.consumer.PresenceListener)
	 */
	@Override
	public Subscription createSubscription(User presentity, Level level,
		PresenceListener listener) throws ServiceException, InvalidIdentityException {
		return presConsumer.createSubscription(presentity, level, listener);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.api.consumer.PresenceConsumer#createSubscription(com.jaltatia.apas.lps.api.User, com.jaltatia.apas.lps.api.Level, com.jaltatia.apas.lps.api.consumer.PresenceListener, boolean)
	 */
	@Override
	public Subscription createSubscription(User presentity, Level level,
		PresenceListener listener, boolean isPrivilegedWatcher)
		throws ServiceException, InvalidIdentityException {
		// The privileged flag is forwarded as given; the other createSubscription overload leaves
		// the flag out of the call entirely.
		return presConsumer.createSubscription(presentity, level, listener, isPrivilegedWatcher);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.api.consumer.PresenceConsumer#getPresence(java.util.List, com.jaltatia.apas.lps.api.Level, boolean)
	 */
	@Override
	public List<PresenceResponse> getPresence(List<User> presentity, Level level, boolean isPrivilegedWatcher) throws ServiceException {
		return presConsumer.getPresence(presentity, level, isPrivilegedWatcher);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.api.consumer.PresenceConsumer#getPresence(java.util.List, com.jaltatia.apas.lps.api.Level)
	 */
	@Override
	public List<PresenceResponse> getPresence(List<User> presentity, Level level) throws ServiceException {
		// Calls this class's own three-argument overload with false, so a subclass overriding that
		// overload also changes this one.
		return getPresence(presentity, level, false);
	}
}
