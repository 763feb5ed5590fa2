/*
 * Builds and runs the LPS. The constructor asks a TransportManagerFactory for authorization,
 * consumer, publish and IM transports, wires each one's error callback to the handle* methods, and
 * registers each transport as a Service. start applies properties, starts the work pool and
 * lifecycle, creates the DomainConverter and starts the authorization, publisher and IM managers;
 * a failure at any step calls stop and is rethrown as ServiceException. Most accessors lock on
 * lpsLifecycle and require the started state before they create users, suppliers, consumers or
 * watchers. Identifiers are mapped between enterprise form and the "pres:" form through the
 * DomainConverter, which exists only between start and stop.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.LevelFactory;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.LpsExceptionListener;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.ServiceListener;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ExternalWatcher;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.apas.lps.impl.consumer.ExternalWatcherImpl;
import com.jaltatia.apas.lps.impl.consumer.InternalPresenceManager;
import com.jaltatia.apas.lps.impl.consumer.PresenceConsumerImpl;
import com.jaltatia.apas.lps.impl.consumer.PresenceManager;
import com.jaltatia.apas.lps.impl.im.ImManagerImpl;
import com.jaltatia.apas.lps.impl.im.ImSupplierImpl;
import com.jaltatia.apas.lps.impl.lifecycle.LifecycleException;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.publisher.PresencePublisherImpl;
import com.jaltatia.apas.lps.impl.publisher.PresencePublisherManager;
import com.jaltatia.apas.lps.impl.publisher.PresencePublisherManagerImpl;
import com.jaltatia.apas.lps.impl.transport.AuthorizationTransportManager;
import com.jaltatia.apas.lps.impl.transport.ConsumerTransportManager;
import com.jaltatia.apas.lps.impl.transport.ImTransportManager;
import com.jaltatia.apas.lps.impl.transport.PublishTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.apas.lps.impl.transport.TransportManagerFactory;
import com.jaltatia.apas.lps.impl.transport.TransportManagerFactoryImpl;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridUtils;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.apas.lps.impl.utils.AsyncFactory;
import com.jaltatia.apas.lps.impl.utils.LPSWorkManager;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.space.SystemConfigEntry;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is the provider <br>
 * 
 * The <code>start</code> method starts the LPS.
 * 
 */
public class LPSProviderImpl extends LpsProvider {
  private static final Logger LOG = Logger.getLogger(LPSProviderImpl.class);

  /**
   * Both factories wrap a listener together with workManager before it is stored, one for the
   * exception listener and one for service listeners.
   */
  private static final AsyncFactory<LpsExceptionListener> ASYNC_FACTORY = AsyncFactory.getAsyncFactory(LpsExceptionListener.class);
  private static final AsyncFactory<ServiceListener> ASYNC_SERVICE_LISTENERS = AsyncFactory.getAsyncFactory(ServiceListener.class);

  /**
   * Created in createConsumerComponents; stays null when the factory returns no consumer transport
   * manager.
   */
  private PresenceManager internalConsumerManager;
  private PresencePublisherManager publisherManager;
  private ImManager imManager;
  /**
   * Pool configured and started in start and stopped in stop; it is also passed to
   * InternalPresenceManager and to the listener wrappers.
   */
  private final LPSWorkManager workManager = new LPSWorkManager("LPSWorker");

  private final TransportManagerFactory transportManagerFactory;
  private ConsumerTransportManager consumerTransportManager;
  private AuthorizationTransportManager authorizationTransportManager;
  /**
   * Not final because setLifeCycle can replace it; it is also the monitor that start, stop and
   * most accessors synchronize on.
   */
  private LpsLifecycle lpsLifecycle;

  private LpsExceptionListener lpsExceptionListener;
  private final AuthorizationManager authorizationManager;
  private DomainConverter domainConverter;
  private final LevelFactory levelFactory;
  /**
   * Holds each transport wrapped in ServiceWrapper, in creation order: authorization, consumer,
   * publish, then IM.
   */
  private final Collection<Service> services = new ArrayList<Service>(5);
  /**
   * ConcurrentHashMap rejects null keys and values, which is why the add method skips blank input.
   */
  private final Map<String, String> applicationDetail = new ConcurrentHashMap<String, String>();

  public LPSProviderImpl(TransportManagerFactory factory) {
    // injection of transport manager factory
    transportManagerFactory = factory;

    // Manifest attributes of this package; each getter returns null when the manifest does not
    // supply it.
    Package p = LPSProviderImpl.class.getPackage();
    LOG.info("<init> Title : " 
        + p.getImplementationTitle()
        + " Version : "
        + p.getSpecificationVersion()
        + " Build : "
        + p.getImplementationVersion());
    // create sub-manager components
    lpsLifecycle = new LpsLifecycle();
    authorizationManager = new AuthorizationManager();
    levelFactory = new LpsLevelFactory(authorizationManager);
    // Components are built at construction time with a fixed authorization transport type, so they
    // exist before start is ever called.
    createComponents("upmAuthorizationTransportManager");
  }
  

  public LPSProviderImpl() {
    // Uses the default factory implementation.
    this(new TransportManagerFactoryImpl());
  }

  public PresenceConsumer getPresenceConsumer(Watcher watcherId) throws InvalidStatusException {
    LOG.debug("getPresenceConsumer(): Enter");
    PresenceConsumer consumer;
    
    // The started check and the consumer creation happen under the same lock as start and stop, so
    // the manager cannot be stopped in between.
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      // A new consumer on each call; all of them share internalConsumerManager.
      consumer = new PresenceConsumerImpl(watcherId, internalConsumerManager);
      LOG.debug("getPresenceConsumer() Exit " + consumer);
    }
    return consumer;
  }

  @Override
  public void start(Map<String, String> propertiesMap) throws ServiceException,
      InvalidStatusException {
    if (LOG.isDebugEnabled())
      LOG.debug("start() " + propertiesMap);

    synchronized (lpsLifecycle) {
      // start is gated on the lifecycle's stopped check.
      lpsLifecycle.checkStopped();

      // Properties are a shared singleton; a null map keeps whatever values are already set.
      LpsProperties lpsProperties = LpsProperties.getInstance();
      if (propertiesMap != null) {
        lpsProperties.setProperties(propertiesMap);
      }

      // Pool sizes must be set before workManager.start.
      workManager.setConfig(lpsProperties.getSubMinTasks(), 
          lpsProperties.getSubMaxTasks(), 
          lpsProperties.getSubQueueSize());
      LOG.debug("Starting LPS...");
      workManager.start();

      try {
        // Lifecycle first, then the domain converter, which the publish transport needs before
        // publishing starts.
        lpsLifecycle.start(lpsProperties);
        domainConverter = transportManagerFactory.createDomainConverter(lpsProperties);
        transportManagerFactory.getPublishTransportManager().setDomainConverter(domainConverter);
        authorizationManager.start();

        // Null when the factory supplied no publish transport.
        if (publisherManager != null) {
          publisherManager.start();
        }

        if (imManager != null) {
          imManager.start();
        }
      } 
      catch (Exception e) {
        // Any failure rolls back through stop, which null-checks each optional manager; the
        // original exception becomes the cause of the ServiceException.
        stop();
        throw new ServiceException(e);
      }

      LOG.debug("LPS Started");
    }
  }

  private void createComponents(String transportManagerType) {
    // consumerTransportManager serves as the already-built marker, so a second call returns early
    // once the consumer transport exists.
    if (consumerTransportManager != null) {
      // already created
      return;
    }

    LOG.debug("createComponents() Enter");

    // clear service list
    services.clear();

    // Order matters: InternalPresenceManager takes the authorization transport, and ImManagerImpl
    // takes the consumer transport, so each group is built after the one it depends on.
    createAuthorizationComponents(transportManagerType);
    createConsumerComponents();
    createSupplierComponents();

    LOG.debug("createComponents() Exit");
  }

  private void createAuthorizationComponents(String transportManagerType) {
    authorizationTransportManager = 
        transportManagerFactory.createAuthorizationTransportManager(transportManagerType, this);

    // Without an authorization transport no callback is wired and nothing is registered; the
    // consumer manager then receives null.
    if (authorizationTransportManager == null) {
      return;
    }

    authorizationTransportManager.setLpsLifecycle(lpsLifecycle);
    // Authorization transport errors are classified in handleUmsException.
    authorizationTransportManager.setExceptionListener(new TransportExceptionListener() {
      @Override
      public void exceptionThrown(LpsException e) {
        handleUmsException(e);
      }
    });

    // AuthorizationManager uses this transport for its own requests.
    authorizationManager.setTransport(authorizationTransportManager);

    addService(authorizationTransportManager);
  }

  private void createConsumerComponents() {
    consumerTransportManager = transportManagerFactory.createConsumerTransportManager();

    if (consumerTransportManager == null) {
      return;
    }

    consumerTransportManager.setLpsLifecycle(lpsLifecycle);
    // Every consumer transport error is reported as an S2S connection problem, with no
    // classification.
    TransportExceptionListener s2sExceptionListener = new TransportExceptionListener() {
      @Override
      public void exceptionThrown(LpsException e) {
        handleS2SException(e);
      }
    };
    
    consumerTransportManager.setExceptionListener(s2sExceptionListener);

    addService(consumerTransportManager);

    // The manager shares the transports, the work pool and this provider.
    internalConsumerManager = 
        new InternalPresenceManager(consumerTransportManager, 
            authorizationTransportManager, 
            workManager,
            this);

    internalConsumerManager.setLpsLifecycle(lpsLifecycle);
    // Authorization errors raised inside the consumer manager are routed the same way as those
    // from the transport.
    internalConsumerManager.setAuthorizationExceptionListener(new TransportExceptionListener() {
      @Override
      public void exceptionThrown(LpsException e) {
        handleUmsException(e);
      }
    });
  }

  private void createSupplierComponents() {
    PublishTransportManager publishTransportManager = 
        transportManagerFactory.createPublishTransportManager();
    
    // With no publish transport, neither the publisher nor the IM manager is created, so imManager
    // stays null and getNewImSupplier returns null.
    if (publishTransportManager == null) {
      return;
    }

    publishTransportManager.setLpsLifecycle(lpsLifecycle);

    // The publisher manager owns the publish transport from here on.
    publisherManager = new PresencePublisherManagerImpl(publishTransportManager);

    publisherManager.setPublishExceptionListener(new TransportExceptionListener() {
      @Override
      public void exceptionThrown(LpsException e) {
        handleSupplierException(e);
      }
    });

    addService(publishTransportManager);

    // The IM transport is optional; ImManagerImpl is built even when it is null.
    ImTransportManager imTransportManager = transportManagerFactory.createImTransportManager();

    if (imTransportManager != null) {
      imTransportManager.setLpsLifecycle(lpsLifecycle);
    }

    // The IM manager is given the consumer transport as well, which may be null if that transport
    // was absent.
    imManager = new ImManagerImpl(consumerTransportManager, imTransportManager);
    imManager.setTransportExceptionListener(new TransportExceptionListener() {
      @Override
      public void exceptionThrown(LpsException e) {
        handleSupplierException(e);
      }
    });

    // Only a present IM transport is registered as a service.
    if (imTransportManager != null) {
      addService(imTransportManager);
    }
  }

  @Override
  public void stop() {
    LOG.debug("stop(): Enter");

    synchronized (lpsLifecycle) {
      LOG.debug("Stop LPS lifecycle");
      // The lifecycle is stopped first, then each manager; the null checks let stop run after a
      // start that failed partway.
      lpsLifecycle.stop();
      authorizationManager.stop();

      if (publisherManager != null) {
        publisherManager.stop();
      }

      if (domainConverter != null) {
        // The converter is released to the factory and cleared, so it exists only between start
        // and stop.
        transportManagerFactory.releaseDomanConverter(domainConverter);
        domainConverter = null;
      }

      if (imManager != null) {
        imManager.stop();
      }

      workManager.stop();
      // Static call that stops the shared data grid.
      LpsDataGridImpl.stop();
    }
    LOG.debug("stop(): Exit");
  }

  @Override
  public void suspend() throws InvalidStatusException, ServiceException {
    // suspend and resume do not take the lifecycle lock; LifecycleException is wrapped in
    // ServiceException.
    try {
      lpsLifecycle.suspend();
    } catch (LifecycleException e) {
      throw new ServiceException(e);
    }
  }

  @Override
  public void resume() throws InvalidStatusException, ServiceException {
    try {
      lpsLifecycle.resume();
    } catch (LifecycleException e) {
      throw new ServiceException(e);
    }
  }

  @Override
  public void setAsynchronousExceptionListener(LpsExceptionListener listener) {
    // The stored listener is the wrapped copy; a second call replaces the previous one.
    this.lpsExceptionListener = ASYNC_FACTORY.createAsyncCopy(listener, workManager);
  }

  // methods for other sub-manager components

  LpsLifecycle getLifecycle() {
    return lpsLifecycle;
  }

  /**
   * Invoked by UMS transport manager
   */
  void handleUmsException(LpsException e) {
    // Example: an LpsException caused by an IOException that wraps a ConnectException goes to
    // onUmServerConnectionException; any other error goes to onUmServerException. With no listener
    // set, both are dropped.
    if (isConnectionException(e)) {
      if (lpsExceptionListener != null) {
        lpsExceptionListener.onUmServerConnectionException(e);
      }
    }     
    else {
      if (lpsExceptionListener != null) {
        lpsExceptionListener.onUmServerException(e);
      }
    }
  }

  /**
   * Invoked by S2S transport manager
   */
  void handleS2SException(LpsException e) {
    // Every S2S error is reported through onIpsConectionException.
    if (lpsExceptionListener != null) {
      lpsExceptionListener.onIpsConectionException(e);
    }
  }

  /**
   * Invoked by IPS transport component
   */
  void handleSupplierException(LpsException e) {
    // Connection errors are passed on to handleS2SException; any other error goes to
    // onIpsException.
    if (isConnectionException(e)) {
      handleS2SException(e);
    }    
    else {
      if (lpsExceptionListener != null) {
        lpsExceptionListener.onIpsException(e);
      }
    }
  }
  
  /**
  * Walks the cause chain looking for a ConnectException.
  */ 
  private boolean isConnectionException(Throwable t){
    // Stops when there is no cause or a throwable names itself as cause. Only causes are tested,
    // never t itself. Example: LpsException(cause ServiceException(cause ConnectException)) gives
    // false at the first level, recurses on ServiceException, and returns true.
    if(t == null || t == t.getCause()) {
      return false;
    }
    else if (t.getCause() instanceof ConnectException) {
      return true;
    }    
    else {
      return isConnectionException(t.getCause());
    }
  }

  private void validate(String param) {
    // Null, empty or whitespace-only input throws IllegalArgumentException with no message.
    if (param == null || param.trim().length() == 0) {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public LpsStatus getStatus() {
    // Read without the lifecycle lock.
    return lpsLifecycle.getCurrentState();
  }

  @Override
  public User getUser(String userID) throws InvalidIdentityException,
      InvalidStatusException {
    LOG.debug("getUser(): Enter " + userID);
    User user;
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      validate(userID);
      // If the converter returns null, the raw id is looked up as given; a failed lookup throws
      // InvalidIdentityException to the caller.
      String loginName = domainConverter.convertToPanther(userID);
      UserID id = internalConsumerManager.getUserIdByName(loginName == null ? userID : loginName);
      user = new UserImpl(id, this);
      LOG.debug("getUser(): Exit " + user);
    }
    return user;
  }

  /**
   * Wraps an id that is already resolved, with no validation or name conversion.
   */
  public User getUser(UserID id) throws InvalidStatusException {
    LOG.debug("getUser(): Enter " + id);
    User user;
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      user = new UserImpl(id, this);
      LOG.debug("getUser(): Exit " + user);
    }
    return user;
  }

  PresenceSupplier getNewPresenceSupplier(final UserID userID, Object presenceSource)
      throws InvalidStatusException {
    LOG.debug("getNewPresenceSupplier(): Enter " + userID);
    
    PresenceSupplier supplier;
    
    synchronized (lpsLifecycle) {
    	lpsLifecycle.checkStarted();

    	// The name is converted lazily and cached per login name: the first call with "a" converts
    	// "a"; later calls with "a" reuse the cached result; a change to "b" converts again. A
    	// null login name returns the last cached value, which starts as null.
    	Presentity presentity = new Presentity() {
    		private String oldLoginname;
    		private String convertedName;

    		@Override
    		public String getName() {
    			String loginname = userID.getName();
    			if (loginname != null && !loginname.equals(oldLoginname)) { // in case that loginname changed..
    				String presenceHandle = domainConverter.convertToIPS(userID.getName());
    				// An empty or null conversion result falls back to the unconverted login name.
    				convertedName = StringUtils.isEmpty(presenceHandle)? loginname : presenceHandle;
    				oldLoginname = loginname;
    			}
    			return convertedName;
    		}
    	};
    	// Each call builds a new publisher that shares publisherManager.
    	supplier = new PresencePublisherImpl(presentity, presenceSource, publisherManager);
    	LOG.debug("getNewPresenceSupplier(): Exit " + userID + ", supplier=" + supplier);
    }
    return supplier;
  }

  /**
   * Returns null instead of throwing, both when the LPS is not started (logged as an error) and
   * when no IM manager was created.
   */
  ImSupplier getNewImSupplier(User user) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("getNewImSupplier(): Enter " + user);
    }
    synchronized (lpsLifecycle) {
      try {
        LOG.debug("Check if LPS lifecycle is started");
        lpsLifecycle.checkStarted();
        if (imManager == null) {
          LOG.debug("getNewImSupplier() IM is not supported");
          return null;
        }
        // A new supplier on each call, all built on the same imManager.
        return new ImSupplierImpl(imManager);
      } catch (InvalidStatusException e) {
        LOG.error("getNewImSupplier() LPS is not started", e);
        return null;
      }
    }
  }

  @Override
  public ImManager getImManager() {
    // Returns null when the LPS is not started, and also when no IM manager was created.
    if (LOG.isDebugEnabled()) {
      LOG.debug("getImManager(): Enter ");
    }
    synchronized (lpsLifecycle) {
      try {
        lpsLifecycle.checkStarted();
        return imManager;
      } catch (InvalidStatusException e) {
        LOG.error("getImManager() LPS is not started", e);
        return null;
      }
    }
  }

  AuthorizationManager getAuthorizationManager() throws InvalidStatusException {
    LOG.debug("getAuthorizationManager(): Enter");
    // The local copy shadows the field and is read under the lock after the started check.
    AuthorizationManager authorizationManager;
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      authorizationManager = this.authorizationManager;
    }
    return authorizationManager;
  }

  @Override
  public LevelFactory getLevelFactory() {
    return levelFactory;
  }

  @Override
  public String toIpsID(String enterpriseUri) throws InvalidStatusException {
    // No lifecycle lock is taken. The converter's result is used when non-null, otherwise the
    // input, and the prefix is added only once: "pres:u" stays as is and "u" becomes "pres:u".
    lpsLifecycle.checkStarted();

    String ipsUri = domainConverter.convertToIPS(enterpriseUri);
    if (ipsUri == null) {
      ipsUri = enterpriseUri;
    }

    if (ipsUri.startsWith("pres:")) {
      return ipsUri;
    } else {
      return "pres:" + ipsUri;
    }
  }

  @Override
  public String toUpmID(String ipsUri) throws InvalidStatusException {
    lpsLifecycle.checkStarted();

    // The prefix is stripped before conversion and again after the fallback: "pres:u" with a null
    // conversion result returns "u".
    String enterpriseUri = domainConverter.convertToPanther(
        ipsUri.startsWith("pres:") ? ipsUri.substring("pres:".length()) : ipsUri);
    if (enterpriseUri == null) {
      enterpriseUri = ipsUri;
    }
    if (enterpriseUri.startsWith("pres:")) {
      return enterpriseUri.substring("pres:".length());
    } else {
      return enterpriseUri;
    }
  }

  /**
   * Forwards every call to the wrapped service, except that a service listener is wrapped with
   * workManager before it is handed on.
   */
  private class ServiceWrapper implements Service {
    private final Service wrappee;

    ServiceWrapper(Service service) {
      wrappee = service;
    }

    @Override
    public String getID() {
      return wrappee.getID();
    }

    @Override
    public Throwable getLastError() {
      return wrappee.getLastError();
    }

    @Override
    public Status getStatus() {
      return wrappee.getStatus();
    }

    @Override
    public void setServiceListener(ServiceListener listener) {
      wrappee.setServiceListener(ASYNC_SERVICE_LISTENERS.createAsyncCopy(listener, workManager));
    }
  }

  private void addService(Service s) {
    // Only wrapped services are stored, so every listener set through getServices passes through
    // ServiceWrapper.
    services.add(new ServiceWrapper(s));
  }


  @Override
  public Collection<Service> getServices() {
    // Returns a copy, so callers cannot change the registered list.
    return new ArrayList<Service>(services);
  }

  public void setLifeCycle(LpsLifecycle anotherLifecycle) {
    // Components built in the constructor keep the lifecycle they were given; only this class's
    // own checks and locks use the new one.
    lpsLifecycle = anotherLifecycle;
  }

  @Override
  public ExternalWatcher getExternalWatcher(String uri) throws InvalidStatusException {
    LOG.debug("getExternalWatcher(): Enter " + uri);
    ExternalWatcher watcher;
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      // Each call makes a new watcher on the shared consumer manager.
      watcher = new ExternalWatcherImpl(uri, internalConsumerManager);
      LOG.debug("getExternalWatcher(): Exit " + uri + ", watcher=" + watcher);
    }
    return watcher;
  }
  
  public DomainConverter getDomainConverter(){
    return domainConverter;
  }

  @Override
  public void setApplicationDetail(Map<String, String> applicationDetailNameValuePair) {
    // Replaces all entries; null simply clears the map.
    applicationDetail.clear();
    if (applicationDetailNameValuePair != null) {
      applicationDetail.putAll(applicationDetailNameValuePair);
    }
  }

  @Override
  public void addApplicationDetail(String key, String value) {
    // Pairs with a blank key or blank value are ignored.
    if (!StringUtils.isBlank(key) && !StringUtils.isBlank(value)) {
      applicationDetail.put(key, value);
    }
  }

  @Override
  public void removeApplicationDetail(String key) {
    // Blank keys are ignored.
    if (!StringUtils.isBlank(key)) {
      applicationDetail.remove(key);
    }
  }

  @Override
  public Map<String, String> getApplicationDetail() {
    // When empty, the defaults are written into the stored map itself, so they remain until
    // setApplicationDetail or removeApplicationDetail changes them; callers get a copy.
    if (applicationDetail.isEmpty()) {
      applicationDetail.put("name", "LPS SDK");
      applicationDetail.put("version", "7.0.1");
    }
    return new HashMap<String, String>(applicationDetail);
  }

  @Override
  public LpsUser getLpsUser(String uri) throws InvalidStatusException {
    LOG.debug("getImEntity(): Enter " + uri);
    synchronized (lpsLifecycle) {
      lpsLifecycle.checkStarted();
      validate(uri);
      try {
        String loginName = domainConverter.convertToPanther(uri);
        // Only InvalidIdentityException turns the URI into an ExternalUserImpl; a failed started
        // check or validate still reaches the caller.
        UserID id = internalConsumerManager.getUserIdByName(loginName == null ? uri : loginName);
        return new UserImpl(id, this);
      } catch (InvalidIdentityException e) {
        return new ExternalUserImpl(uri, imManager, internalConsumerManager);
      }
    }
  }

  @Override
  public String getLpsVersion() {
    Package p = LPSProviderImpl.class.getPackage();
    // Null when the manifest gives no implementation version.
    return p.getImplementationVersion();
  }
  
  @Override
  public String getPsVersion() {
    String psVersion = "Unknown";
    try {
      // Reads the SystemConfigEntry from the data grid; only DataGridException is caught, which
      // leaves the "Unknown" default.
      LpsDataGridImpl dataGrid = DataGridUtils.getDataGrid(LpsProperties.getInstance());
      SystemConfigEntry configEntry = (SystemConfigEntry) dataGrid.read(new SystemConfigEntry());
      psVersion = configEntry.getPsVersion();
    } catch (DataGridException e) {
      LOG.error("getPsVersion() no PS version found ", e);
    }
    return psVersion;
  }
}
