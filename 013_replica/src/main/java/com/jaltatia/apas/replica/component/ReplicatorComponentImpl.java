/*
 * Hosts the replicator as a singleton component that hands its work to an RMI adaptor, built at
 * startup from the ReplicatorConfig read through the injected ConfigManager. Listeners added
 * before startup are queued and given to the adaptor before it starts; after that they go straight
 * to it. A null adaptor field means not running, so repeated startup or shutdown calls only log.
 * State changes happen under the instance monitor, and each action stamps the status with a time
 * and a description.
 */
package com.jaltatia.apas.replica.component;

import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.ReplicatorConfig;
import com.jaltatia.apas.replica.rmi.client.RmiReplicatorAdaptor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts a Replicator
 *
 */
@Singleton
public class ReplicatorComponentImpl implements Component, Replicator {
    
    private static final Log LOG = Log.getOperationalLogger("com.jaltatia.presence.server", "Replicator");
    
    /**
     * Listeners waiting for startup, each mapped to a two-row array: row 0 holds the tables and
     * row 1 the tables needing old data. Adding the same listener again replaces its earlier
     * entry.
     */
    private final Map<DBBatchListener, String[][]> pendingListeners;
    /**
     * Null until startup succeeds and again after shutdown; each listener method checks it to
     * choose between queueing and a direct call.
     */
    private RmiReplicatorAdaptor replicator;

    private ConfigManager configManager;
    
    private final ReplicatorStatus status = new ReplicatorStatus();

    /**
     * Creates a new replicator component
     * @param configManager injected. used to retrieve configuration info when the component starts
     */
    @Inject
    public ReplicatorComponentImpl(ConfigManager configManager) {
        this.configManager = configManager;
        this.pendingListeners = new HashMap();
        status.setEnabled(true);
        setLastAction("<create>");
    }
    
     @Override
    synchronized public void startup() {
        LOG.fine(APASCode.REPLICATOR_STARTING);
        // A second startup while running only logs, so the adaptor is never built twice.
        if (this.replicator == null) {
            setLastAction("startup");
            try {
                status.setStarting(true);
                startReplicator(); 
                status.setStarted(true);
                LOG.info(APASCode.REPLICATOR_STARTED); 
            } catch (RemoteException re) {
                LOG.error(APASCode.REPLICATOR_START_EXCEPTION, re, LogUtils.toString(re)); 
                this.replicator = null;
            }
            status.setStarting(false);
        } else {
            LOG.fine(APASCode.REPLICATOR_ALREADY_STARTED);
        }
    }
    
   
		private void startReplicator() throws RemoteException {
        ReplicatorConfig replicatorConfig =
                configManager.getConfig(ReplicatorConfig.class, null);

        LOG.fine("Creating RmiReplicatorAdaptor; have config " + replicatorConfig);
        this.replicator = new RmiReplicatorAdaptor(
                replicatorConfig.getExportPort(),
                replicatorConfig.getRegHost(),
								replicatorConfig.getRegPort(),
								replicatorConfig.isSslOn());
	
        status.setConfigured(true);
        
        // Add any listeners for which addBatchListener has already been called.
        for (Map.Entry<DBBatchListener,String[][]> pair : pendingListeners.entrySet()) {
            DBBatchListener listener = pair.getKey();
            String[] tableList = pair.getValue()[0];
            String[] needOldData = pair.getValue()[1];
            this.replicator.addBatchListener(listener, tableList, needOldData);
        }
        
        this.replicator.startup();
        this.pendingListeners.clear();
		}

    @Override
    synchronized public void shutdown() {
        LOG.fine(APASCode.REPLICATOR_SHUTTING_DOWN);
        if (replicator != null) {
            setLastAction("shutdown");
            status.setStopping(true);
        try {
          replicator.shutdown();
          LOG.info(APASCode.REPLICATOR_SHUT_DOWN);
        } catch (Exception re) {
          LOG.error(APASCode.REPLICATOR_SHUTDOWN_EXCEPTION, re, LogUtils.toString(re));
        }
            // Cleared even when the adaptor's shutdown threw, so the next startup builds a fresh
            // adaptor.
            replicator = null;
            status.setStarted(false);
            status.setStopping(false);
        } else {
            LOG.fine(APASCode.REPLICATOR_ALREADY_SHUTDOWN);
        }
    }
    
    @Override
    public void addBatchListener(DBBatchListener listener, String... tables) {
        // The same array is passed as the old-data list, so every listed table also asks for old
        // data; tables {"a","b"} give needOldData {"a","b"}.
        addBatchListener(listener, tables, tables);
    }

    @Override
    synchronized public void addBatchListener(DBBatchListener listener, String[] tables, String[] needOldData) {
        // Used only for logging: a null or empty array logs as an empty list, while the raw array
        // is what is passed on or queued. The listener must be non-null, since its class name is
        // read.
        List<String> tableList = 
                (tables != null && tables.length != 0) ? Arrays.asList(tables) : Collections.EMPTY_LIST;
        String listenerName = listener.getClass().getSimpleName();
        LOG.info(APASCode.REPLICATOR_ADD_LISTENER, listenerName, tableList);
        if (replicator != null) {
            replicator.addBatchListener(listener, tables, needOldData);
            setLastAction("addBatchListener " + listenerName + " to tables: " + tableList);
        } else {
            pendingListeners.put(listener, new String[][] {tables, needOldData});
        }
    }

    @Override
    synchronized public void removeBatchListener(DBBatchListener listener) {
        String listenerName = listener.getClass().getSimpleName();
        LOG.info(APASCode.REPLICATOR_REMOVE_LISTENER, listenerName);
        // Removed from the queue in both states, so a listener removed before startup is not
        // registered later.
        pendingListeners.remove(listener);
        if (replicator != null) {
            replicator.removeBatchListener(listener);
            setLastAction("removeBatchListener " + listenerName);
        }
    }

	/**
	 * Returns component status
	 */
	@Override
	synchronized public ComponentStatus getStatus() {
        ComponentStatus copy = status.copyOf();
        
        LOG.fine("ReplicatorComponentImpl:: getStatus" );
        if (replicator != null) {
          LOG.fine("ReplicatorComponentImpl:: is replicator active = "  + replicator.isReplicaActive());
        }
        // Read live from the adaptor on each call, false when there is none, and set on the
        // returned object rather than on the status field.
        copy.setConnected(replicator != null ? replicator.isReplicaActive() : false) ;
        LOG.fine("ReplicatorComponentImpl::getStatus, set active status and return copy");
        return copy;
		}
        
    private void setLastAction(String msg) {
        status.setTimestamp(new Date());
        status.setLastActivityString(msg);
    }

}
