/*
 * Represents one user to the presence service and forwards most work to the LPSProviderImpl it was
 * built with. It keeps one presence supplier per source key and a presence consumer created on
 * first request, both guarded by this object's monitor; the IM supplier is fixed at construction.
 * Authorization calls go to the provider's authorization manager, keyed by this user or its
 * UserID. The update and delete calls first check that the authorization belongs to this user. A
 * rename of the UserID blanks what every cached supplier publishes, and the privacy-list methods
 * convert between AuthorizationList and PrivacyList one item at a time.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.api.UserListener;
import com.jaltatia.apas.lps.api.Authorization;
import com.jaltatia.apas.lps.api.AuthorizationList;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.AuthorizationRequestListener;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final public class UserImpl implements User {

	private final UserID userId;

	/**
	 * Suppliers keyed by presence source handle; a null source is stored under this object, so the
	 * no-argument getter and a null argument share one entry.
	 */
	private final Map<Object, PresenceSupplier> presenceSuppliers = new HashMap<Object, PresenceSupplier>();
	private final LPSProviderImpl provider;
	private final ImSupplier imSupplier;
	/**
	 * Stays null until getPresenceConsumer first runs, then holds the provider's consumer for this
	 * user; read and written only while holding this object's lock.
	 */
	private PresenceConsumer presenceConsumer;
	private final UserListener userListener;

	public UserImpl(UserID userId, LPSProviderImpl lpsProvider) {
		this.userId = userId;
		this.provider = lpsProvider;
		// Created once here, so every getImSupplier call returns this same instance.
		imSupplier = provider.getNewImSupplier(this);
		this.userListener = new UserListener()
		{
			@Override
			public void onNameChanged(UserID userID, String oldName) {
				// The name has changed, so expire all presences
				expireAllPublishes();
			}
		};
		// The UserID's listeners are cleared before this one is added, so only this instance's
		// listener is registered on that UserID.
		userId.removeAllUserListeners();
		userId.addUserListener(userListener);
	}
	

	/**
	 * Lookup and creation happen under one lock, so two threads asking for the same key get a
	 * single supplier. For example, getPresenceSupplier(null) and getPresenceSupplier() both
	 * resolve to the key this and return the same object.
	 */
	public PresenceSupplier getPresenceSupplier(Object presenceSourceId) throws InvalidStatusException {
		final Object presenceSource = (presenceSourceId != null) ? presenceSourceId : this;
		synchronized (this) {
			PresenceSupplier ps = presenceSuppliers.get(presenceSource);
			if (ps == null) {
				ps = provider.getNewPresenceSupplier(userId, presenceSource);
				presenceSuppliers.put(presenceSource, ps);
			}
			return ps;
		}
	}

	public PresenceSupplier getPresenceSupplier() throws InvalidStatusException {
		// Use this as identifying handle
		return getPresenceSupplier(this);
	}

	public ImSupplier getImSupplier() throws InvalidStatusException {
		return imSupplier;
	}

	/**
	 * A null listener is rejected. If the provider has no IM manager, the call returns without
	 * subscribing and reports nothing.
	 */
	public void subscribeForIm(ImListener listener) throws InvalidStatusException {
		if (listener == null) {
			throw new IllegalArgumentException("subscribeForIm() consumer cannot be null");
		}
		ImManager imMgr = provider.getImManager();
		if (imMgr != null) {
			imMgr.subscribeForIm(this, listener);
		}
	}

	public void unSubscribeForIm() throws InvalidStatusException {
		ImManager imMgr = provider.getImManager();
		if (imMgr != null) {
			imMgr.unSubscribeForIm(this);
		}
	}

	/**
	 * Each listener add and remove method rejects null with IllegalArgumentException and passes
	 * this object to the authorization manager as the subscriber key.
	 */
	public void addAuthorizationListChangeListener(AuthorizationListChangeListener ch) throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().subscribeAuthorizationListChange(this, ch);
	}

	public void addAuthorizationRequestListener(AuthorizationRequestListener ch) throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().subscribePendingSubscriptions(this, ch);
	}

	/**
	 * Unlike the listener methods, the list lookup is keyed by the UserID rather than by this
	 * object.
	 */
	public List<WatcherAuthorization> getAuthorizationList(AuthorizationListType listType) throws ServiceException,
			InvalidStatusException {
		if (listType == null) {
			throw new IllegalArgumentException();
		}
		return provider.getAuthorizationManager().getAuthorizationList(userId, listType);
	}

	public void removeAuthorizationListChangeListener(AuthorizationListChangeListener ch) throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().unsubscribeAuthorizationListChange(this, ch);
	}

	public void removeAuthorizationRequestsListener(AuthorizationRequestListener ch) throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().unsubscribePendingSubscriptions(this, ch);
	}

	public DefaultAuthorization getDefaultAuthorization() throws ServiceException, InvalidStatusException {
		return provider.getAuthorizationManager().getUserDefaultAuthorization(userId);
	}

	/**
	 * The watcher must be a UserImpl, whose UserID is used, or else an EntityID; any other Watcher
	 * type fails the cast with ClassCastException.
	 */
	public void createWatcherAuthorization(Watcher watcherID, Map<NamedLevel, Authorization.LevelState> levels)
			throws ServiceException, InvalidStatusException {
		EntityID id;
		if (watcherID instanceof UserImpl ) {
			id = ((UserImpl)watcherID).getId();
		} else {
			id = (EntityID)watcherID;
		}
		// A user is never authorized to watch itself. If alice passes a watcher whose name is also
		// alice, the method returns without contacting the manager.
		if (userId.getName().equals(id.getName()))
			return;
		provider.getAuthorizationManager().createSubscriptionAuthorization(userId, id, levels);
	}

	public void updateWatcherAuthorization(WatcherAuthorization authorization, Map<NamedLevel, Authorization.LevelState> levels)
			throws ServiceException, InvalidStatusException {
		checkTheSameUser(authorization.getPresentityId());
		provider.getAuthorizationManager().updateSubscriptionAuthorization(authorization, levels);
	}

	public void deleteWatcherAuthorization(WatcherAuthorization authorization) throws ServiceException,
			InvalidStatusException {
		checkTheSameUser(authorization.getPresentityId());
		provider.getAuthorizationManager().deleteWatcherAuthorization(authorization);
	}

	public void createDefaultAuthorization(Map<NamedLevel, Authorization.LevelState> levels) throws ServiceException,
			InvalidStatusException {
		provider.getAuthorizationManager().createUserDefaultAuthorization(userId, levels);
	}

	public void updateDefaultAuthorization(DefaultAuthorization authorization, Map<NamedLevel, Authorization.LevelState> levels)
			throws ServiceException, InvalidStatusException {
		checkTheSameUser(authorization.getPresentityId());
		provider.getAuthorizationManager().updateDefaultAuthorization(authorization, levels);
	}

	public void deleteDefaultAuthorization(DefaultAuthorization authorization) throws ServiceException,
			InvalidStatusException {
		checkTheSameUser(authorization.getPresentityId());
		provider.getAuthorizationManager().deleteUserDefaultAuthorization(authorization);
	}

	/**
	 * Uses equals, so it passes only for a UserImpl with an equal UserID; a Presentity of any
	 * other class fails with ServiceException.
	 */
	private void checkTheSameUser(Presentity id) throws ServiceException {
		if (!this.equals(id)) {
			throw new ServiceException("Invalid Presentity ID. expected " + userId);
		}
	}

	public void addDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener ch)
			throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().subscribeDefaultAuthorizationChange(this, ch);
	}

	public void removeDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener ch)
			throws InvalidStatusException {
		if (ch == null) {
			throw new IllegalArgumentException();
		}
		provider.getAuthorizationManager().unsubscribeDefaultAuthorizationChange(this, ch);
	}

	/**
	 * The consumer is fetched from the provider on the first call and then reused. The lock keeps
	 * concurrent first calls from creating two consumers.
	 */
	final public PresenceConsumer getPresenceConsumer() throws InvalidStatusException {
		synchronized (this) {
			if (presenceConsumer == null) {
				presenceConsumer = provider.getPresenceConsumer(this);
			}
			return presenceConsumer;
		}
	}

	@Override
	public String getName() {
		return userId.getName();
	}

	/**
	 * The hash is based only on userId, which matches equals, so instances built for the same
	 * UserID land in the same hash bucket.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		UserImpl other = (UserImpl) obj;
		if (userId == null) {
			if (other.userId != null) {
				return false;
			}
		} else if (!userId.equals(other.userId)) {
			return false;
		}
		return true;
	}

	public UserID getId() {
		return userId;
	}

	public String toString() {
		return userId.toString();
	}


	/**
	 * Publishes an empty string with 0 to every cached supplier. Each failure is wrapped as a
	 * low-severity LpsException and handed to the provider, so one failing supplier does not stop
	 * the loop.
	 */
	private void expireAllPublishes() {
		for (PresenceSupplier supplier : presenceSuppliers.values()) {
			try {
				supplier.publish("", 0);
			} catch (ServiceException e) {
				LpsException lpse = new LpsException(e, LpsException.Severity.LOW);
				provider.handleSupplierException(lpse);
			} catch (InvalidStatusException e) {
				LpsException lpse = new LpsException(e, LpsException.Severity.LOW);
				
				provider.handleSupplierException(lpse);
			}
		}
	}

	@Override
	public AuthorizationList getAuthorizationList() throws Exception {
		// The user name is converted by the domain converter; when that returns null, the raw name
		// is used as the privacy-list handle.
		String psHandle = provider.getDomainConverter().convertToIPS(getName());
		PrivacyList privacyList = provider.getAuthorizationManager().getPrivacyList(psHandle == null ? getName() : psHandle );
		return privacyListToAuthorizationList(privacyList);
	}
	
	@Override
	public AuthorizationList setAuthorizationList(AuthorizationList authorizationList) throws Exception {
		String psHandle = provider.getDomainConverter().convertToIPS(getName());
		PrivacyList privacyList = authorizationListToPrivacyList(authorizationList);
		// The list returned is whatever the manager reports after storing it, converted back, not
		// the caller's input.
		privacyList = provider.getAuthorizationManager().setPrivacyList(psHandle == null ? getName() : psHandle, privacyList );
		return privacyListToAuthorizationList(privacyList);
	}

	@Override
	public AuthorizationList setAuthorizationListItem(String watcherName,
			String acl) throws Exception {
		String psHandle = provider.getDomainConverter().convertToIPS(getName());
		// The ACL text is lower-cased before it is sent, so "ALLOW" and "allow" reach the manager
		// identically. A null acl throws NullPointerException before the manager is called.
		PrivacyList privacyList = provider.getAuthorizationManager().setPrivacyListItem(psHandle == null ? getName() : psHandle, watcherName, acl.toLowerCase());
		return privacyListToAuthorizationList(privacyList);
	}
	
	private PrivacyList authorizationListToPrivacyList(AuthorizationList authorizationList) {
		List<PrivacyList.Item> list = new LinkedList<PrivacyList.Item>();
		for (AuthorizationList.Item item : authorizationList.getAuthorizationList()) {
			list.add(authorizationItemToPrivacyItem(item));
		}
		return new PrivacyList(list);
	}
	
	private AuthorizationList privacyListToAuthorizationList(PrivacyList privacyList) {
		List<AuthorizationList.Item> list = new LinkedList<AuthorizationList.Item>();
		for (PrivacyList.Item item : privacyList.getPrivacyList()) {
			list.add(privacyItemToAuthorizationItem(item));
		}
		return new AuthorizationList(list);
		
	}
	/**
	 * Maps each constant to the PrivacyList constant of the same name. The initial DENY and USER
	 * values remain only when the source constant matches none of the three cases.
	 */
	private  PrivacyList.Item authorizationItemToPrivacyItem(AuthorizationList.Item authorizationItem) {
		PrivacyList.ACL acl = PrivacyList.ACL.DENY;
		switch (authorizationItem.acl) {
			case DENY: acl = PrivacyList.ACL.DENY;
				break;
			case ALLOW: acl = PrivacyList.ACL.ALLOW;
				break;
			case CONFIRM: acl = PrivacyList.ACL.CONFIRM;
				break;
		}
		PrivacyList.ACL_LEVEL aclLevel = PrivacyList.ACL_LEVEL.USER;
		switch (authorizationItem.aclLevel) {
			case SYSTEM_DEFAULT: aclLevel = PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT;
				break;
			case USER_DEFAULT: aclLevel = PrivacyList.ACL_LEVEL.USER_DEFAULT;
				break;
			case USER: aclLevel = PrivacyList.ACL_LEVEL.USER;
				break;
		}
		
		return new PrivacyList.Item(aclLevel, authorizationItem.username, acl);
	}
	
	/**
	 * The reverse of authorizationItemToPrivacyItem, with the same DENY and USER starting values;
	 * the user name is copied across unchanged.
	 */
	private AuthorizationList.Item privacyItemToAuthorizationItem(PrivacyList.Item privacyItem) {
		AuthorizationList.ACL acl = AuthorizationList.ACL.DENY;
		switch (privacyItem.acl) {
		case DENY: acl = AuthorizationList.ACL.DENY;
			break;
		case ALLOW: acl = AuthorizationList.ACL.ALLOW;
			break;
		case CONFIRM: acl = AuthorizationList.ACL.CONFIRM;
			break;
		}
		AuthorizationList.ACL_LEVEL aclLevel = AuthorizationList.ACL_LEVEL.USER;
		switch (privacyItem.aclLevel) {
			case SYSTEM_DEFAULT: aclLevel = AuthorizationList.ACL_LEVEL.SYSTEM_DEFAULT;
				break;
			case USER_DEFAULT: aclLevel = AuthorizationList.ACL_LEVEL.USER_DEFAULT;
				break;
			case USER: aclLevel = AuthorizationList.ACL_LEVEL.USER;
				break;
		}
		
		return new AuthorizationList.Item(aclLevel, privacyItem.userName, acl);
		
	}

	@Override
	public String getUuid() {
		// The UUID is the decimal string form of the UserID's id.
		return String.valueOf(userId.getId());
	}

	@Override
	public boolean isInternal() {
		// Every UserImpl reports itself as internal.
		return true;
	}

}
