/*
 * Serves as a singleton component that hands out opened JDBCWrapper instances built from the
 * current DBConfig. startup fetches the config from the ConfigManager and marks the component up.
 * configChanged later replaces the config and notifies DBFactoryListeners. shutdown marks it down
 * and removes it as a ConfigManager listener. A read-write lock guards isUp and dbConfig:
 * lifecycle and config updates take the write lock, while create takes the read lock so many
 * wrappers can be built at once. Each created wrapper reports later status changes back into the
 * shared DBFactoryComponentStatus.
 */
package com.jaltatia.apas.dbfactory;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.configmanager.ConfigChangeListener;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.jdbc.DBStatus;
import com.jaltatia.apas.jdbc.DBStatusChangeListener;
import com.jaltatia.apas.jdbc.JDBCConfig;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.jdbc.JDBCWrapperFactory;
import com.jaltatia.apas.util.NullSafe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Component that creates JDBCWrappers from the database configuration
 */
@Singleton
public class DBFactoryComponent implements DBFactory,Component,ConfigChangeListener<DBConfig> {

	private ConfigManager configManager;
	private DBConfig dbConfig;
	/**
	 * Changed only under the write lock; while false, create throws and configChanged does
	 * nothing.
	 */
	private boolean isUp = false;
	/**
	 * Default wrapper builder; the package-private setJDBCWrapperFactory can replace it.
	 */
	private JDBCWrapperFactory jdbcFactory = new SimpleJDBCWrapperFactory();
	/**
	 * Copy-on-write, so listeners can be added or removed without the component lock while
	 * updateConfigNeedsLock iterates over them.
	 */
	private List<DBFactoryListener> listeners = new CopyOnWriteArrayList<DBFactoryListener>();
	private DBFactoryComponentStatus status = new DBFactoryComponentStatus();
	private ReadWriteLock componentLock = new ReentrantReadWriteLock();

	/**
	 * Constructor
	 */
	@Inject
	public DBFactoryComponent(ConfigManager configManager) {
		this.configManager = configManager;
		status.setEnabled(true);
	}

	public void startup() {
		componentLock.writeLock().lock();
		try {
			// A second startup returns early, so the config is fetched once per start.
			if(isUp) {
				return;
			}

			// First time setting of config - anything changed after this call will trigger listener
			updateConfigNeedsLock(null);

			status.setStarted(true);

			isUp = true;
		} finally {
			componentLock.writeLock().unlock();
		}
	}

	public void shutdown() {
		componentLock.writeLock().lock();
		try {
			isUp = false;
			status.setStarted(false);
			status.resetDBStatus();

			configManager.removeListener(this);
		} finally {
			componentLock.writeLock().unlock();
		}
	}

	public void configChanged(DBConfig newConfig) {
		componentLock.writeLock().lock();
		try {
			if(!isUp) {
				return; // Avoid updating data on stopped components for no reason
			}
			updateConfigNeedsLock(newConfig);
		} finally {
			componentLock.writeLock().unlock();
		}
	}

	public ComponentStatus getStatus() {
		return status.copyOf();
	}

	/**
	 * Caller must hold the write lock. A null argument means the config is taken from the
	 * ConfigManager and cloned. Listeners fire only when the config really differs: a
	 * configChanged with an equal config leaves dbConfig, the status and listeners untouched.
	 */
	private void updateConfigNeedsLock(DBConfig newConfig) {
		if(newConfig == null) {
			// If none provided, fetch
			newConfig = configManager.getConfig(DBConfig.class,this).clone();
		}
		if(NullSafe.equals(dbConfig,newConfig)) {
			return; // If nothing is different, nothing to do
		}
		dbConfig = newConfig;
		status.setConfigured(true);
		for(DBFactoryListener listener : listeners) {
			listener.databaseParamsChanged();
		}
	}



	/**
	 * Uses DBConfig to produce opened JDBCWrapper
	 * @see DBFactory#create(String,String)
	 */
	public JDBCWrapper create(String productType,String processName) throws InvalidConfigurationException {
		return create(productType, processName,  true);
	}

	/**
	 * Uses DBConfig to produce opened JDBCWrapper
	 * @see DBFactory#create(String,String,boolean)
	 */
	public JDBCWrapper create(String productType,String processName, boolean readOnly) throws InvalidConfigurationException {
		// The read lock lets several threads create wrappers at once, but blocks startup, shutdown
		// and configChanged until creation ends.
		componentLock.readLock().lock();
		try {
			if(!isUp) {
				throw new IllegalStateException("Database Factory Component is not started");
			}
			try {
				// Every wrapper is built with pingDatabase set to true.
				JDBCWrapper result = jdbcFactory.create(dbConfig,true,productType,processName, readOnly);
				status.updateDBStatus(DBStatus.OK, null);
				// Status changes the wrapper reports later are forwarded into this component's
				// status.
				result.addDBStatusChangeListener(new DBStatusChangeListener() {
					public void statusChanged(DBStatus dbStatus, Throwable exeption) {
						DBFactoryComponent.this.dbStatusUpdated(dbStatus, exeption);
					}
				});
				return result;
			} catch(RuntimeException x) {
				status.updateDBStatus(DBStatus.FAILED, x);
				throw x;
			}
		} finally {
			componentLock.readLock().unlock();
		}
	}
	public void addDBFactoryListener(DBFactoryListener listener) {
		listeners.add(listener);
	}

	public void removeDBFactoryListener(DBFactoryListener listener) {
		listeners.remove(listener);
	}

	private void dbStatusUpdated(DBStatus dbStatus, Throwable exeption){
		status.updateDBStatus(dbStatus,exeption);

	}

	DBConfig getDBConfig() {
		return dbConfig;
	}

	void setJDBCWrapperFactory(JDBCWrapperFactory jdbcFactory) {
		this.jdbcFactory = jdbcFactory;
	}

	/**
	 * Default factory that constructs a JDBCWrapper straight from the given config and flags.
	 */
	private static class SimpleJDBCWrapperFactory implements JDBCWrapperFactory {
		public JDBCWrapper create(JDBCConfig jdbcConfig, boolean pingDatabase, String productType, String processName, boolean readOnly) throws InvalidConfigurationException {
			return new JDBCWrapper(jdbcConfig, pingDatabase, productType, processName, readOnly);
		}
	}

}
