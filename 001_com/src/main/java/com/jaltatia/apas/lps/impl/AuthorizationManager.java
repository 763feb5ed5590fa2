/*
 * Serves as the single listener that the authorization transport calls for three kinds of events:
 * incoming watcher authorization requests, changes to a presentity's watcher authorization list,
 * and changes to default authorizations. It fans each event out to the listeners registered for
 * the affected Presentity. Each callback is sent to the fixed thread pool, so listener code never
 * runs on the transport's thread or under this object's lock. The remaining public methods pass
 * requests to the transport and rethrow AuthorizationTransportException as ServiceException.
 * setTransport must come before any forwarding call, and start must come before any event that
 * finds listeners. All three listener maps are guarded by this object's monitor.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.lps.api.Authorization;
import com.jaltatia.apas.lps.api.AuthorizationChangeType;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.AuthorizationRequestListener;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.publisher.PresencePublisherImpl;
import com.jaltatia.apas.lps.impl.transport.AuthorizationTransportManager;
import com.jaltatia.apas.lps.impl.transport.authorization.AuthorizationTransportException;
import com.jaltatia.apas.lps.impl.transport.authorization.TransportAuthorizationRequestListener;
import com.jaltatia.apas.lps.impl.utils.MessageUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class AuthorizationManager implements DefaultAuthorizationChangeListener, TransportAuthorizationRequestListener, AuthorizationListChangeListener
{
   private static final Logger LOG = Logger.getLogger(AuthorizationManager.class);
   /**
    * Message key passed to MessageUtils when an authorization request arrives for a presentity
    * that has no registered request listeners.
    */
   private static final String NO_PRESENTITY = "info.authorization.noPresentity";
   /**
    * Size of the notification pool: at most five listener callbacks run at once, and the rest wait
    * in the executor's queue.
    */
   private static final int TASK_COUNT = 5;
   /**
    * Each set is a HashSet, so registering the same listener twice for one presentity stores it
    * once and notifies it once. Unsubscribe removes a set once it is empty, so the map keeps
    * entries only for presentities with listeners.
    */
   private final Map<Presentity, Set<AuthorizationListChangeListener>> idToAuthorizationListChangeMap;
   /**
    * Besides routing requests, this map decides when the transport is subscribed: only a
    * presentity that has no entry yet triggers subscribeAuthorizationRequests.
    */
   private final Map<Presentity, Set<AuthorizationRequestListener>> idToPendingMap = new HashMap<Presentity, Set<AuthorizationRequestListener>>();
   private final Map<Presentity, Set<DefaultAuthorizationChangeListener>> idToDefaultAuthorizationChangeMap;

   private AuthorizationTransportManager authTransportManager;
   private ExecutorService authExecutor;


   public AuthorizationManager()
   {
      idToAuthorizationListChangeMap = new HashMap<Presentity, Set<AuthorizationListChangeListener>>();
      idToDefaultAuthorizationChangeMap = new HashMap<Presentity, Set<DefaultAuthorizationChangeListener>>();
   }

   /**
    * Builds a new pool on each call. Event callbacks that find listeners hand work to
    * authExecutor, so they need this to have run first.
    */
   void start() {
      authExecutor = Executors.newFixedThreadPool(TASK_COUNT);
   }

   /**
    * shutdown lets notifications already queued finish but refuses new ones. Nulling the field
    * lets a later start create a fresh pool.
    */
   void stop()
   {
      if (authExecutor != null)
      {
         authExecutor.shutdown();
         authExecutor = null;
      }
   }

   /**
    * Registers this object for all three transport event types in one step.
    */
   void setTransport(AuthorizationTransportManager transport)
   {
      authTransportManager = transport;
      authTransportManager.setAuthorizationRequestListener(this);
      authTransportManager.setAuthorizationListChangeListener(this);
      authTransportManager.setDefaultAuthorizationChangeListener(this);
   }

   void clear()
   {
      // All three maps are emptied under one lock, so no dispatch or subscribe call sees some maps
      // cleared and others not.
      synchronized (this)
      {
         idToPendingMap.clear();
         idToAuthorizationListChangeMap.clear();
         idToDefaultAuthorizationChangeMap.clear();
      }
   }

   public List<WatcherAuthorization> getAuthorizationList(UserID presentityId, User.AuthorizationListType listType) throws ServiceException
   {
      // Both arguments are checked before the transport is reached, so a null is reported as
      // IllegalArgumentException and not as a transport failure.
      if (presentityId == null || listType == null)
         throw new IllegalArgumentException();

      try
      {
         return authTransportManager.getAuthorizationList(presentityId, listType);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   /**
    * Carries one listener's list-change callback onto the pool. One instance is created per
    * listener per event.
    */
   static class ListChangeNotificationWork implements Runnable
   {
      private final AuthorizationListChangeListener listener;
      private final WatcherAuthorization auth;
      private final AuthorizationChangeType changeType;

      public ListChangeNotificationWork(AuthorizationListChangeListener listener, WatcherAuthorization a, AuthorizationChangeType type)
      {
         this.listener = listener;
         this.auth = a;
         this.changeType = type;
      }

      @Override
      public void run()
      {
         listener.onAuthorizationListChanged(auth, changeType);
      }
   }

   @Override
   public void onAuthorizationListChanged(WatcherAuthorization a, AuthorizationChangeType changeType)
   {
      Presentity presentityId = a.getPresentityId();
      // The lock is held while iterating, so concurrent subscribe or unsubscribe calls cannot
      // change the HashSet mid-loop. execute only enqueues, so listener code runs after the lock
      // is released.
      synchronized (this)
      {
         Set<AuthorizationListChangeListener> authorizationChangeList = idToAuthorizationListChangeMap.get(presentityId);

         // With no listeners for the presentity, the change is only logged at debug level and
         // otherwise dropped.
         if (authorizationChangeList == null)
         {
            if (LOG.isDebugEnabled())
               LOG.debug("Auth list updated, but no listeners set " + "presentiy: " + presentityId + ", watcher: " + a.getWatcherId());
         }
         else for (AuthorizationListChangeListener listener : authorizationChangeList)
            authExecutor.execute(new ListChangeNotificationWork(listener, a, changeType));
      }
   }

   static class AuthorizationRequestWork implements Runnable
   {
      private final AuthorizationRequestListener listener;
      private final WatcherAuthorization authorization;

      public AuthorizationRequestWork(AuthorizationRequestListener listener, WatcherAuthorization authorization)
      {
         this.listener = listener;
         this.authorization = authorization;
      }

      @Override
      public void run()
      {
         // The pending state is read when the pool thread runs, not when the request arrived. A
         // request that is already settled by then is not delivered to the listener.
         if (authorization.isPending())
            listener.onAuthorizationRequest(authorization);
      }
   }

   @Override
   public void onAuthorizationRequest(WatcherAuthorization authorization)
   {
      Presentity presentityId = authorization.getPresentityId();
      synchronized (this)
      {
         Set<AuthorizationRequestListener> pendingList = idToPendingMap.get(presentityId);
         // Without a registered listener the request is only logged at info level and is not
         // queued for later delivery.
         if (pendingList == null)
         {
            if (LOG.isInfoEnabled())
               LOG.info(MessageUtils.getFormattedMessage(PresencePublisherImpl.class, NO_PRESENTITY, presentityId, authorization.getWatcherId()));
         }
         else for (AuthorizationRequestListener listener : pendingList)
            authExecutor.execute(new AuthorizationRequestWork(listener, authorization));
      }
   }

   /**
    * Only records the listener locally; unlike pending subscriptions, this never calls the
    * transport.
    */
   public void subscribeAuthorizationListChange(Presentity presentityId, AuthorizationListChangeListener listener)
   {
      if (presentityId == null || listener == null)
         throw new IllegalArgumentException("Null parameters");

      synchronized (this)
      {
         Set<AuthorizationListChangeListener> authorizationChangeList = idToAuthorizationListChangeMap.get(presentityId);
         if (authorizationChangeList == null)
         {
            authorizationChangeList = new HashSet<AuthorizationListChangeListener>();
            idToAuthorizationListChangeMap.put(presentityId, authorizationChangeList);
         }
         authorizationChangeList.add(listener);
      }
   }

   public void subscribePendingSubscriptions(Presentity presentityId, AuthorizationRequestListener listener)
   {
      if (presentityId == null || listener == null)
         throw new IllegalArgumentException("Null parameters");

      // The flag is set inside the lock only when the first listener for this presentity creates
      // the set. The transport call then runs outside the lock. For example, two listeners
      // registered for one presentity lead to a single subscribeAuthorizationRequests call.
      boolean subscribe = false;
      synchronized (this)
      {
         Set<AuthorizationRequestListener> pendingList = idToPendingMap.get(presentityId);
         if (pendingList == null)
         {
            pendingList = new HashSet<AuthorizationRequestListener>();
            idToPendingMap.put(presentityId, pendingList);
            subscribe = true;
         }
         pendingList.add(listener);
      }

      if (subscribe)
      {
         // The transport needs the id held by UserImpl, so presentityId must be a UserImpl here or
         // this cast throws ClassCastException.
         authTransportManager.subscribeAuthorizationRequests(((UserImpl) presentityId).getId());
      }
   }

   public boolean unsubscribeAuthorizationListChange(Presentity presentityId, AuthorizationListChangeListener listener)
   {
      if (presentityId == null || listener == null)
         throw new IllegalArgumentException();

      synchronized (this)
      {
         Set<AuthorizationListChangeListener> listeners = idToAuthorizationListChangeMap.get(presentityId);
         if (listeners == null)
            return false;

         // remove returns false when the listener was not registered; the empty-set cleanup below
         // still applies.
         boolean unsubscribed = listeners.remove(listener);
         if (listeners.isEmpty())
         {
            // Dropping the empty set means a later subscribe for this presentity starts from a
            // missing entry again.
            idToAuthorizationListChangeMap.remove(presentityId);
         }
         return unsubscribed;
      }
   }

   public boolean unsubscribePendingSubscriptions(Presentity presentityId, AuthorizationRequestListener listener)
   {
      if (presentityId == null || listener == null)
         throw new IllegalArgumentException();

      synchronized (this)
      {
         Set<AuthorizationRequestListener> listeners = idToPendingMap.get(presentityId);
         if (listeners == null)
            return false;

         boolean unsubscribed = listeners.remove(listener);
         if (listeners.isEmpty())
         {
            // With the entry gone, the next subscribePendingSubscriptions for this presentity is
            // treated as the first and calls the transport again.
            idToPendingMap.remove(presentityId);
         }
         return unsubscribed;
      }
   }

   public void updateSubscriptionAuthorization(WatcherAuthorization authorization, Map<NamedLevel, Authorization.LevelState> levels) throws ServiceException
   {
      try
      {
         authTransportManager.updateAuthorization(authorization, levels);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public Collection<NamedLevel> getNamedLevels() throws ServiceException
   {
      try
      {
         return authTransportManager.getNamedLevels();
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void createSubscriptionAuthorization(UserID presentityID, EntityID watcherID, Map<NamedLevel, Authorization.LevelState> levels) throws ServiceException
   {
      try
      {
         authTransportManager.createAuthorization(presentityID, watcherID, levels);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public DefaultAuthorization getUserDefaultAuthorization(UserID userID) throws ServiceException
   {
      try
      {
         return authTransportManager.getUserDefaultAuthorization(userID);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void createUserDefaultAuthorization(UserID userID, Map<NamedLevel, Authorization.LevelState> levels) throws ServiceException
   {
      try
      {
         // Makes the same transport call as createSubscriptionAuthorization, but with a null
         // watcher id and only the user's id.
         authTransportManager.createAuthorization(userID, null, levels);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void deleteWatcherAuthorization(WatcherAuthorization authorization) throws ServiceException
   {
      try
      {
         // A null level map is what this class passes to updateAuthorization to request deletion;
         // deleteUserDefaultAuthorization does the same.
         authTransportManager.updateAuthorization(authorization, null);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void updateDefaultAuthorization(DefaultAuthorization authorization, Map<NamedLevel, Authorization.LevelState> levels) throws ServiceException
   {
      try
      {
         authTransportManager.updateAuthorization(authorization, levels);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void deleteUserDefaultAuthorization(DefaultAuthorization authorization) throws ServiceException
   {
      try
      {
         authTransportManager.updateAuthorization(authorization, null);
      }
      catch (AuthorizationTransportException e)
      {
         throw new ServiceException(e);
      }
   }

   public void subscribeDefaultAuthorizationChange(Presentity userID, DefaultAuthorizationChangeListener listener)
   {
      if (userID == null || listener == null)
         throw new IllegalArgumentException("Null parameter");
      synchronized (this)
      {
         Set<DefaultAuthorizationChangeListener> listeners = idToDefaultAuthorizationChangeMap.get(userID);
         if (listeners == null)
         {
            listeners = new HashSet<DefaultAuthorizationChangeListener>();
            idToDefaultAuthorizationChangeMap.put(userID, listeners);
         }
         listeners.add(listener);
      }
   }

   public boolean unsubscribeDefaultAuthorizationChange(Presentity userID, DefaultAuthorizationChangeListener listener)
   {
      // userID is not checked. A null userID returns false, because
      // subscribeDefaultAuthorizationChange rejects null keys and so none is ever stored.
      if (listener == null)
         throw new IllegalArgumentException();

      synchronized (this)
      {
         Set<DefaultAuthorizationChangeListener> listeners = idToDefaultAuthorizationChangeMap.get(userID);
         if (listeners == null)
            return false;

         boolean unsubscribed = listeners.remove(listener);
         if (listeners.isEmpty())
         {
            idToDefaultAuthorizationChangeMap.remove(userID);
         }
         return unsubscribed;
      }
   }

   static class DefaultAuthorizationChangeWork implements Runnable
   {
      private final DefaultAuthorizationChangeListener listener;
      private final DefaultAuthorization auth;
      private final AuthorizationChangeType changeType;

      public DefaultAuthorizationChangeWork(DefaultAuthorizationChangeListener listener, DefaultAuthorization auth, AuthorizationChangeType changeType)
      {
         this.listener = listener;
         this.auth = auth;
         this.changeType = changeType;
      }

      @Override
      public void run()
      {
         listener.onDefaultAuthorizationChanged(auth, changeType);
      }
   }

   @Override
   public void onDefaultAuthorizationChanged(DefaultAuthorization auth, AuthorizationChangeType changeType)
   {
      // A null authorization marks a system-wide default change. It is broadcast to every
      // registered default-change listener, each receiving null as the authorization.
      if (auth == null)
      {
         onSystemDefaultAuthorizationChanged(changeType);
         return;
      }
      Presentity presentityId = auth.getPresentityId();
      // The string is built even when debug logging is off, because no level check guards it.
      LOG.debug("User default changed userID = '" + presentityId + "': " + changeType);
      synchronized (this)
      {
         Set<DefaultAuthorizationChangeListener> listeners = idToDefaultAuthorizationChangeMap.get(presentityId);
         if (listeners == null)
            return;
         for (DefaultAuthorizationChangeListener listener : listeners)
            authExecutor.execute(new DefaultAuthorizationChangeWork(listener, auth, changeType));
      }
   }

   private void onSystemDefaultAuthorizationChanged(AuthorizationChangeType changeType)
   {
      synchronized (this)
      {
         // Walks every presentity's set, so a listener registered for several presentities
         // receives one notification per registration.
         for (Set<DefaultAuthorizationChangeListener> listeners : idToDefaultAuthorizationChangeMap.values())
         {
            if (listeners == null)
               continue;
            for (DefaultAuthorizationChangeListener listener : listeners)
               authExecutor.execute(new DefaultAuthorizationChangeWork(listener, null, changeType));
         }
      }
   }

   /**
    * The three privacy-list methods pass straight to the transport and let its exceptions
    * propagate as they are, without wrapping them in ServiceException.
    */
   public PrivacyList getPrivacyList(String userName) throws Exception {
      return authTransportManager.getPrivacyList(userName);
   }

   public PrivacyList setPrivacyList(String userName, PrivacyList privacyList) throws Exception
   {
      return authTransportManager.setPrivacyList(userName, privacyList);
   }

   public PrivacyList setPrivacyListItem(String presentityName, String watcherName, String acl) throws Exception
   {
      return authTransportManager.setPrivacyListItem(presentityName, watcherName, acl);
   }

}
