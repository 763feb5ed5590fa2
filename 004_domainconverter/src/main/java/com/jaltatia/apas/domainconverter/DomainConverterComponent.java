/*
 * Provides the DomainConverter service as a lifecycle-managed singleton that wraps a
 * PresenceHandleMapper built from the injected DBFactory. startup creates the mapper and shutdown
 * closes and drops it, both under the write side of one read/write lock. Every conversion or query
 * method takes the read side, checks that the mapper exists and forwards the call unchanged. Calls
 * made before startup or after shutdown throw IllegalStateException instead of returning a value.
 */
package com.jaltatia.apas.domainconverter;

import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Guice hands out one instance, so the lock and the wrapped mapper are shared by all callers.
 */
@Singleton
public class DomainConverterComponent implements DomainConverter, Component {

	private final Log operLogger = Log.getOperationalLogger("com.jaltatia.presence.server", "DomainConverter");
	private final Log debugLog = Log.getDebugLogger("com.jaltatia.presence.server", "DomainConverter", getClass());

	private DBFactory dbFactory;

	/**
	 * Null means the component is down. Volatile lets isUp and getConverter, which take no lock
	 * themselves, see the latest assignment.
	 */
	private volatile PresenceHandleMapper domainConverter;
	/**
	 * Many lookups can hold the read lock at once, but startup and shutdown need the write lock,
	 * so the mapper cannot be closed in the middle of a delegated call.
	 */
	private ReadWriteLock componentLock = new ReentrantReadWriteLock();


	@Inject
	public DomainConverterComponent(DBFactory dbFactory) {
		this.dbFactory = dbFactory;
	}
	/**
	 * Start up the domain converter
	 */
	@Override
	public void startup() {
		LogUtils.traceMethodEnter(debugLog, "startup", "");
		
        componentLock.writeLock().lock();
        try {
        	
            // A second startup returns early without building a second mapper; the finally block
            // still releases the lock.
            if (isUp()) {
                debugLog.fine("Startup called when already started - ignoring");
                return;
            }

            try {
            	operLogger.fine(APASCode.DC_STARTING_UP);
                // The field is assigned only if construction completes, so a thrown exception
                // leaves the component down.
                domainConverter = createPresenceHandleMapper(dbFactory);
                operLogger.info(APASCode.DC_STARTED_UP);
            } catch (RuntimeException ex) {
            	operLogger.error(APASCode.DC_FAILED_STARTUP, ex, LogUtils.toString(ex));
                cleanup();
                // The same exception is rethrown after logging, so the caller still sees why
                // startup failed.
                throw ex;
            } catch (Error ex) {
                // Handle errors as well as exceptions: this is an abnormal return
            	operLogger.error(APASCode.DC_FAILED_STARTUP, ex, LogUtils.toString(ex));
                cleanup();
                throw ex;
            }
        } finally {
            // Releasing in finally covers the early return and both rethrows. The exit trace below
            // runs only on a successful first start.
            componentLock.writeLock().unlock();
        }

        LogUtils.traceMethodExit(debugLog, "startup", "");
		
	}//startup()


	/**
	 * Create new instance of presence handle mapper
	 */
	protected PresenceHandleMapper createPresenceHandleMapper(DBFactory dbFactory) {
        // Kept as a separate protected method so a subclass can supply another
        // PresenceHandleMapper; startup calls it while holding the write lock.
        return new PresenceHandleMapper(dbFactory);		
	}

	/**
	 * Shut down the domain converter
	 */
	@Override
	public void shutdown() {
		LogUtils.traceMethodEnter(debugLog, "shutdown", "");
		
        componentLock.writeLock().lock();
        try {
            // Shutting down a component that is not up only writes the trace, so repeated
            // shutdowns are allowed.
            if (isUp()) {
                cleanup();
                operLogger.info(APASCode.DC_SHUTDOWN);
            }
        } finally {
            componentLock.writeLock().unlock();
        }		
		
        LogUtils.traceMethodExit(debugLog, "shutdown", "");
	}//shutdown()


	/**
	 * The caller must hold the write lock. After this runs, isUp is false and every delegated
	 * method throws.
	 */
	private void cleanup() {
		LogUtils.traceMethodEnter(debugLog, "cleanup", "");
		
        if (domainConverter != null) {
        	domainConverter.close();
        	domainConverter = null;
        }		
        
        LogUtils.traceMethodExit(debugLog, "cleanup", "");
	}//cleanup


	/**
	 * A component is up if the domain converter is not null
	 */
	public boolean isUp() {
		return (domainConverter != null);
	}//isUp()


	@Override  
	public ComponentStatus getStatus() {
		//TODO: return real status
		return null;
	}//getStatus()
	
	
	@Override
	public String convertToIPS(String pantherUsername) {
        // The isUp check sits inside the read lock, so shutdown cannot null the field between the
        // check and the call.
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.convertToIPS(pantherUsername);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//convertToIPS()

	
	@Override
	public String convertToPanther(String psUsername) {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.convertToPanther(psUsername);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//convertToPanther()
	
	
	@Override
	 public String getSipHandle(String loginName) {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.getSipHandle(loginName);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//getSipHandle()

	 
	@Override
	public void removeFromDomainConverterMap(String psUsername) {	
        // Only the read lock is needed: the mapper schedules the removal and returns. The delayed
        // task runs later, outside this lock.
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		domainConverter.removeFromDomainConverterMap(psUsername);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//removeFromDomainConverterMap()

	
	/**
	 * Returns the raw mapper with no locking, and returns null whenever the component is down.
	 */
	DomainConverter getConverter()
	{
		return this.domainConverter;
	}//getConverter()


	@Override
	public boolean isFederatedDomainUser(String user) {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.isFederatedDomainUser(user);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//isFederatedDomainUser()

	
	@Override
	public boolean isFederatedSystem() {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.isFederatedSystem();
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//isFederatedSystem()
	

	@Override	
	public boolean isExternalUser(String user) {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		return domainConverter.isExternalUser(user);
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//isExternalUser()


	@Override
	public boolean isReady() {
        componentLock.readLock().lock();
        try {
        	if (isUp()) {
        		// Before startup this throws rather than reporting false, so callers cannot use it
        		// to detect that the component has not started.
        		return domainConverter.isReady();
        	} else {
        		throw new IllegalStateException("Domain Converter is not started");
        	}
        } finally {
            componentLock.readLock().unlock();
        }
	}//isReady()
	
	
}//class DomainConverterComponent
