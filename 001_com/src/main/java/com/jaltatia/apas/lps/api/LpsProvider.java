package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.ExternalWatcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

import java.util.Collection;
import java.util.Map;

/**
 * This is the LPS entry point for applications.
 * This class should not have a public constructor but one may get
 * an instance of the LpsProvider class
 * by a call to LpsProvider.getLpsProvider() function. 
 */

public abstract class LpsProvider {
    
    /**
     * start moves STOPPED to STARTED, suspend and resume switch between STARTED and SUSPENDED, and
     * stop returns to STOPPED.
     */
    public enum LpsStatus{STOPPED, STARTED, SUSPENDED};
    
    /**
     * Process-wide singleton, created lazily inside the synchronized getter.
     */
    private static LpsProvider instance = null;

    
    /**
     * Returns an instance of LpsProvider.
     * @return instance of LpsProvider.
     */
    public static synchronized LpsProvider getLpsProvider() {
        // Synchronization on the getter makes concurrent first calls share a single
        // LPSProviderImpl.
        if (instance == null) {
            instance = new LPSProviderImpl();
        }
        return instance;
    }
    
    /**
     * Choose which services to start based on their properties.
     * If the LPS is already started this function does nothing.
     * If service fails to start with some Exception, the rollback occurs.
     * 
     * Intended to call when AS is in STOPPED state.
     * Session Manager is the first Service to be started.
     * See {@link Service}.
     * @param properties - AS custom parameters passed to LPS service provider, meaningful for LPS provider only.
     * @throws InvalidStatusException - if LPS already started.
     * @throws ServiceException - runtime {@link Exception}'s happened during services start
     */
    public abstract void start(Map<String, String> properties) throws ServiceException, InvalidStatusException;

    /**
     * stops to call the LPS service provider.
     *
     * Synchronously stops LPS, terminates, and disposes all the created LPS service provider. Any exceptions occurred during services stopping are ignored. Actually the state of LPS immediately becomes STOPPED, any actions on the object leads to exception.
              * Intended to call when AS application is STARTED.
     * Session Manager is the last Service to be STOPPED as mentioned in following steps.
     * <p>
     * Invocation of stop() method, stops the LPS instance as follows:
     * <p>
     * 1. {@link ContactService} <br>
     * 2. {@link PidfService} <br>
     * 3. {@link AuthorizationChainService} <br>
     * 4. {@link UmServer} <br>
     * 5. {@link SessionManager} <br>
     *
     */
    public abstract void stop() throws ServiceException;

    /**
     * Suspends the LPS service provider.
     * Intended to call when LPS is STARTED.
     * If it fails, then the state doesn't changed (LPS remains STARTED).
     * @throws InvalidStatusException - if LPS not STARTED.
     * @throws ServiceException  - runtime {@link Exception}'s happened during services suspend
     */
    public abstract void suspend() throws InvalidStatusException, ServiceException;

    /**
     * Resumes the LPS service provider.
     * Intended to call when LPS is SUSPENDED.
     * The order of services resumes load is opposite to how the services stopped.
     * @throws InvalidStatusException - if LPS is not SUSPENDED.
     * @throws ServiceException - runtime {@link Exception}'s happened during services resume
     */
    public abstract void resume() throws ServiceException, InvalidStatusException;

    /**
     * Returns current state of LPS.
     * @return {@link LpsStatus}
     */
    public abstract LpsStatus getStatus();
    
    /**
     * Receives errors that are reported outside the call that caused them.
     */
    public abstract void setAsynchronousExceptionListener(LpsExceptionListener listener);

    /**
     * returns list of services.
     * @return - list of available services
     */
    public abstract Collection<Service> getServices();
    
    
    /**
     * Returns LPS User object for given uri. The object is cached inside LPS.
     * 
     * @param uri - name of user to get object for.
     * @return {@link User} object.
     * @throws InvalidStatusException - if LPS not in STARTED status
     */
    public abstract User getUser(String uri) throws InvalidIdentityException, InvalidStatusException;
    
    /**
     * Returns External Watcher for given uri.
     * @param uri - external watcher name
     * @return ExternalWatcher 
     * @throws InvalidStatusException - if LPS not in STARTED status
     */
    public abstract ExternalWatcher getExternalWatcher(String uri) throws InvalidStatusException;
    
    /**
     * Returns Generic user for given URI
     * @param uri - name of user to get object for.
     * @return LpsUser may be Watcher, User or other type
     * @throws InvalidStatusException - if LPS not in STARTED status
     */
    public abstract LpsUser getLpsUser(String uri) throws InvalidStatusException;

    /**
     * Creates a level factory. Factory allows creation of new instances of Level class which defines some LEVEL style presence. See {@link LevelFactory}.
     */
    public abstract LevelFactory getLevelFactory() throws ServiceException;
    
    /**
     * Converts UPM ID to IPS presentity ID.
     *
     * @param upmUserId id of user in UPM.
     * @return id of presentity in IPS.
     */
    public abstract String toIpsID(String upmUserId) throws InvalidStatusException;

    /**
     * Converts IPS ID to UPM user ID
     *
     * @param ipsPresID id of presentity in IPS.
     * @return id of user in UPM.
     */
    public abstract String toUpmID(String ipsPresID) throws InvalidStatusException;
    
    public static final String PRES_PREFIX = "pres:";
    
    /**
     * Standard keys of the application detail map. removeApplicationDetail also accepts any other
     * key.
     */
    public static final String LPS_APP_DETAIL_NAME_KEY    = "name";
    public static final String LPS_APP_DETAIL_VERSION_KEY = "version";
    /**
     * Sets a application details.
     * @param properties
     */
    public abstract void setApplicationDetail(Map<String, String> properties);
    
    /**
     * Adds a application details.
     * @param key
     * @param property
     */
    public abstract void addApplicationDetail(String key, String property);
    
    /**
     * Removes a application details.
     * @param key - could be "name", "version" or other like RTC ID details key.
     */
    public abstract void removeApplicationDetail(String key);
    
    /**
     * Returns a application details map.
     * @return application details map.
     */
    public abstract Map<String,String> getApplicationDetail();
    
    
    /**
     * Unlike the user getters, this declares no InvalidStatusException.
     */
    public abstract ImManager getImManager();

    public static final String LPS_SDK_APP_NAME = "LPS SDK";
    public static final String LPS_SDK_APP_VERSION = "7.0.1";
	    
    /**
     * @return the protocolVersion
     */
    public abstract String getLpsVersion();
    
    public abstract String getPsVersion();
    
}
