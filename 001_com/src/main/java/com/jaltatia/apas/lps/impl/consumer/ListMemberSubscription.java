/*
 * Subscription for one member of a user list. It takes its requested level and watcher from the
 * parent list and reports its events to the parent, which filters them and forwards them.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Watcher;

/**
 * This class represents a subscription for a list member and a presentity
 */
public class ListMemberSubscription extends ManageredSubscription {

	private final ListSubscriptionImpl parentList;

	public ListMemberSubscription(PresenceManager presenceManager, User presentityID, ListSubscriptionImpl parentList) {
		super(presenceManager, presentityID);
		this.parentList = parentList;
	}

	@Override
	public Level getRequestedLevel() {
		return parentList.getRequestedLevel();
	}

	@Override
	public Watcher getWatcherID() {
		return parentList.getWatcherID();
	}

	@Override
	public void setLevel(Level level) {
		// The level always follows the parent list, so it cannot be set per member. Change it on
		// the list instead, which then reauthorizes every active member.
		throw new IllegalStateException("Not Supported");
	}

	@Override
	public PresenceListener getListener() {
		return parentList;
	}

	@Override
	public boolean isPrivilegedWatcher() {
		return false;
	}

}
