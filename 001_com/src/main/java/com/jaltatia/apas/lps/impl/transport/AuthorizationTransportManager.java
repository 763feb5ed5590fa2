/*
 * Declares the authorization side of the transport: requesting, reading, creating and updating
 * watcher authorizations for a presentity, listing them by list type, reading named levels and a
 * user's default authorization, resolving a user by name, and reading or writing privacy lists.
 * Alongside the direct calls it accepts listeners for incoming authorization requests,
 * authorization changes, list changes and default-authorization changes. It also takes part in the
 * LPS lifecycle and exception notification through the interfaces it extends.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.lps.api.Authorization;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.impl.ExceptionNotifier;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleUser;
import com.jaltatia.apas.lps.impl.transport.authorization.AuthorizationChangeListener;
import com.jaltatia.apas.lps.impl.transport.authorization.AuthorizationTransportException;
import com.jaltatia.apas.lps.impl.transport.authorization.TransportAuthorizationRequestListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface AuthorizationTransportManager extends LpsLifecycleUser, ExceptionNotifier {
	/**
	 * Returns nothing; the outcome goes to the given AuthorizationListener, and the flag marks the
	 * watcher as privileged.
	 */
	void requestAuthorization(UserID presentity, EntityID watcher, AuthorizationListener authorizationListener, boolean isPrivilegedWatcher) throws AuthorizationTransportException;

	/**
	 * Returns the access filter a watcher gets at one level, not the whole authorization.
	 */
	AccessFilter getAuthorization(UserID presentity, EntityID watcher, Level level);

	void subscribeAuthorizationRequests(UserID presentity);

	void setAuthorizationRequestListener(TransportAuthorizationRequestListener listener);

	/**
	 * The map gives, for each named level, the state to apply to the existing authorization.
	 */
	void updateAuthorization(Authorization authorization, Map<NamedLevel, Authorization.LevelState> levelsChange) throws AuthorizationTransportException;

	void setAuthorizationChangeListener(AuthorizationChangeListener authorizationChangeListener);

	List<WatcherAuthorization> getAuthorizationList(UserID presentity, User.AuthorizationListType authorizationListType) throws AuthorizationTransportException;

	void setAuthorizationListChangeListener(AuthorizationListChangeListener authorizationListWatchListener);

	Collection<NamedLevel> getNamedLevels() throws AuthorizationTransportException;

	/**
	 * Same map form as updateAuthorization, but for a presentity and watcher pair given by ID.
	 */
	void createAuthorization(UserID presentity, EntityID watcher, Map<NamedLevel, Authorization.LevelState> levelsChange) throws AuthorizationTransportException;

	DefaultAuthorization getUserDefaultAuthorization(UserID userId) throws AuthorizationTransportException;

	void setDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener defaultAuthorizationChangeListener);

	UserID getUserByName(String userName);

	/**
	 * The privacy-list methods declare plain Exception, so callers must catch or rethrow any
	 * checked exception.
	 */
	PrivacyList getPrivacyList(String entityId) throws Exception;

	PrivacyList setPrivacyList(String entityId, PrivacyList privacyList) throws Exception;

	/**
	 * Sets one watcher's entry in a presentity's privacy list by names, with the ACL passed as a
	 * string.
	 */
	PrivacyList setPrivacyListItem(String presentityName, String watcherName, String acl) throws Exception;
}
