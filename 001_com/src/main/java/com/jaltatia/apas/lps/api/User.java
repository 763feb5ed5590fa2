package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;

import java.util.List;
import java.util.Map;

/**
 * An LPS user, acting as presentity, watcher and IM entity.
 */
public interface User extends Presentity, Watcher, ImEntity {

    /**
     * Returns user name.
     * 
     * @return
     */
    @Override
    String getName();

    /**
     * Returns default authorization for user.
     * 
     * @return
     * @throws ServiceException
     * @throws InvalidStatusException
     */
    @Deprecated
    DefaultAuthorization getDefaultAuthorization() throws ServiceException, InvalidStatusException;
    
    
    /**
     * Returns list of authorizations for user under a certain condition. If some internal error occurred the
     * {@link ServiceException} is thrown.
     * 
     * @param type
     *            predicate parameter. Every type of authorization has set of states. If state matches the predicate
     *            authorization got to the list.
     * @throws ServiceException
     *             service exception
     * @return list of {@link WatcherAuthorization}.
     */
    @Deprecated
    List<WatcherAuthorization> getAuthorizationList(final AuthorizationListType type) throws ServiceException, InvalidStatusException;

    /**
     * Registers a listener for new authorization requests.
     * 
     * @param wl
     * @throws InvalidStatusException 
     */
    void addAuthorizationRequestListener(AuthorizationRequestListener wl) throws InvalidStatusException;
    
    /**
     * Notified when this user's watcher authorizations are created, updated or deleted.
     */
    void addAuthorizationListChangeListener(AuthorizationListChangeListener l) throws InvalidStatusException;
    
    /**
     * @param l
     *            {@link DefaultAuthorizationChangeListener}
     */
    public void addDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener l) throws InvalidStatusException;

    /**
     * Removes a listener for authorization requests.
     * 
     * @see #addAuthorizationRequestListener(AuthorizationRequestListener)
     * 
     * @param wl
     * @throws InvalidStatusException 
     */  
    void removeAuthorizationRequestsListener(AuthorizationRequestListener wl) throws InvalidStatusException;
    
    /**
     * @param l
     *            {@link AuthorizationListChangeListener}
     */
    public void removeAuthorizationListChangeListener(AuthorizationListChangeListener l) throws InvalidStatusException;

    /**
     * @param l
     *            {@link DefaultAuthorizationChangeListener}
     */
    public void removeDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener l) throws InvalidStatusException;

    /**
     * @param watcherId
     * @param watcherLevels
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void createWatcherAuthorization(final Watcher watcherId,
            final Map<NamedLevel, Authorization.LevelState> watcherLevels) throws ServiceException, InvalidStatusException;

    /**
     * @param wAuth
     * @param watcherLevels
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void updateWatcherAuthorization(final WatcherAuthorization wAuth,
            final Map<NamedLevel, Authorization.LevelState> watcherLevels) throws ServiceException, InvalidStatusException;

    /**
     * @param wAuth
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void deleteWatcherAuthorization(final WatcherAuthorization wAuth) throws ServiceException, InvalidStatusException;

    /**
     * @param watcherLevels
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void createDefaultAuthorization(final Map<NamedLevel, Authorization.LevelState> watcherLevels) throws ServiceException, InvalidStatusException;

    /**
     * @param wAuth
     * @param watcherLevels
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void updateDefaultAuthorization(final DefaultAuthorization wAuth,
            final Map<NamedLevel, Authorization.LevelState> watcherLevels) throws ServiceException, InvalidStatusException;

    /**
     * @param wAuth
     * @throws ServiceException
     *             {@link ServiceException}
     */
    @Deprecated
    public void deleteDefaultAuthorization(final DefaultAuthorization wAuth) throws ServiceException, InvalidStatusException;

    /**
     * Filter for getAuthorizationList(type). ALL keeps every authorization, while ALLOW and
     * PENDING keep those whose state matches.
     */
    public enum AuthorizationListType{
        ALLOW, PENDING, ALL;
    }

    /**
     * The level parameter is typed Object, so the compiler checks nothing about what is passed.
     */
    PresenceSupplier getPresenceSupplier(Object level) throws InvalidStatusException;
   
    /**
     * Returns PresenceSupplier with all available access.
     * @return PresenceSupplier
     * @throws InvalidStatusException 
     */
    PresenceSupplier getPresenceSupplier() throws InvalidStatusException;

    /**
     * Consumer side, used to watch the presence of others.
     */
    PresenceConsumer getPresenceConsumer() throws InvalidStatusException;
    
    /**
     * New API methods for setting,modifying ACL(Access Control List) 
     */
    
    /**
     * List may be null, 
     * has no USER_DEFAULT item or default acl is allow all 
     */
    public AuthorizationList getAuthorizationList() throws Exception;
    
    /**
     * list may not be null or modify exception occur
     * list may has no AuthorizationList.ACL_LEVEL.USER_DEFAULT item.
     * If the user does not supply a default Allow for the whole list the default behavior is allow all and in that case 
     * we should add this default item to the new list along with the 
     * AuthorizationList.ACL_LEVEL.SYSTEM_DEFAULT item passed by the user as attribute. But only
     * if the passed list contains SYSTEM_DEFAULT item will it run this code.
     * @param list
     * @return corresponding list
     */
    public AuthorizationList setAuthorizationList(AuthorizationList list) throws Exception;
    
    /**
     * watcher param cannot be null or blank and must be a valid uri
     * the acl param should have value of AuthorizationList.ACL.ALLOW, or 
     * AuthorizationList.ACL.DENY or AuthorizationList.ACL.CONFIRM
     * @param watcher
     * @param acl
     * @return
     */
    public AuthorizationList setAuthorizationListItem(String watcher, String acl) throws Exception;
}
