package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Watcher;

/**
 * A ManageredSubscription that holds its own listener, watcher and requested level. Only the level
 * can change after construction.
 */
class SubscriptionImpl extends ManageredSubscription
{
	private final PresenceListener listener;
	private Level requestedLevel;
	private final Watcher watcherID;
	private final boolean isPrivilegedWatcher;
	
	/**
	 * Construct a new Subscription
	 * 
	 * @param presentityID - The presence for which notifications are required
	 * @param watcherId - the watcher for whome the notification goes
	 * @param level - the update level
	 * @param listener - to receive the notifications
	 */
	public SubscriptionImpl(
	    final PresenceManager presenceManager,
	    final User presentityID,
	    final Watcher watcherId,
		final Level level,
		final PresenceListener listener,
		final boolean isPrivilegedWatcher) 
	{
		super(presenceManager, presentityID);
		this.watcherID = watcherId;
		this.listener = listener;
		this.requestedLevel = level;
		this.isPrivilegedWatcher = isPrivilegedWatcher;
	}

	@Override
      public Level getRequestedLevel() 
    {
        return requestedLevel;
    }

	@Override
	public Watcher getWatcherID() 
	{
		return watcherID;
	}

	@Override
	public void setLevel(final Level level)
	{
		final Level oldLevel = requestedLevel;
		// A null level throws NullPointerException. An equal level returns early, so reauthorize()
		// runs only on a real change.
		if (level.equals(oldLevel)) 
		{
			return;
		}
		// The new level is stored before reauthorize() is called.
		requestedLevel = level;
      reauthorize();
	}
	
        @Override
      public PresenceListener getListener() 
	{
		return listener;
	}

	@Override
    public boolean isPrivilegedWatcher()
    {
        return isPrivilegedWatcher;
    }
}
