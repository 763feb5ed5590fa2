package com.jaltatia.apas.replica.rmi.server;

import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.replica.EventDistributor;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.RowEvent;
import com.jaltatia.apas.replica.rmi.RemoteBatchListener;
import com.jaltatia.apas.replica.rmi.RemoteReplica;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Set;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * RemoteReplicaImpl acts as a plugin into the replicator.
 *
 * It distributes events from the replicator to every listener that has
 * registered itself over RMI.
 *
 */
public class RemoteReplicaImpl extends EventDistributor<RemoteBatchListener>
        implements RemoteReplica
{
    private static final Log DEBUG_LOGGER = Log.getDebugLogger("com.jaltatia.presence.server", "Replicator", RemoteReplicaImpl.class);
    private static final Log OP_LOG = Log.getOperationalLogger("com.jaltatia.presence.server", "Replicator");

    private static final long ALLOW_REGISTRATION_TIME = 2000;
    private static final long SERVER_TIMEOUT = 30000L;

    private long processingDelay = 7000L;

    /**
     * The RMI registry this object is bound in.
     */
    private Registry registry;
    private String regHost;
    private int regPort = DEFAULT_REG_PORT;
    private int exportPort = 0;
    private long timeStarted;
    private RMIClientSocketFactory csf;
    private RMIServerSocketFactory ssf;

    private final Replicator replicator;

    /**
     * Constructor.
     *
     * @param replicator
     *            the link to the replication sub-system
     */
    public RemoteReplicaImpl(Replicator replicator)
    {
        this.replicator = replicator;
        // Default to non SSL.
        setSslOn(false);
        // Default to a long timeout.
        setTimeout(SERVER_TIMEOUT);
    }

    /**
     * Start the component
     *
     * @throws Exception if anything fails.
     */
    public void start() throws Exception
    {
        // Drops listeners left over from an earlier run before exporting again.
        clear();
        OP_LOG.info(APASCode.REPLICA_PLUGIN_STARTING,
                regHost,
                regPort,
                exportPort,
                ((csf == null) ? false : true));

        try
        {
            // If regHost is null, empty, or "localhost", first try to create a registry,
            // then fall back to connecting to the existing registry.
            // Otherwise, connect to the registry of the registry host.
            if (regHost == null || regHost.trim().length() == 0 || "localhost".equals(regHost))
            {
                try
                {
                    DEBUG_LOGGER.finest("SERVER: createRegistry");
                    // An ExportException here is taken to mean the port already has a registry on
                    // this host, so the code connects to that registry instead of failing.
                    registry = LocateRegistry.createRegistry(regPort, csf, ssf);
                }
                catch (ExportException e)
                {
                    OP_LOG.fine("SERVER: getRegistry");
                    registry = LocateRegistry.getRegistry(regHost, regPort, csf);
                }
            }
            else
            {
                DEBUG_LOGGER.finest("SERVER: getRegistry");
                registry = LocateRegistry.getRegistry(regHost, regPort, csf);
            }

            OP_LOG.info(APASCode.REPLICA_PLUGIN_EXPORTING_PORT, exportPort);
            // With an export port of 0, RMI picks any free port. A null csf or ssf means plain RMI
            // sockets.
            Remote stub = UnicastRemoteObject.exportObject(this, exportPort, csf, ssf);

            DEBUG_LOGGER.fine("SERVER: rebinding");
            // rebind replaces any stub already bound under this name.
            registry.rebind("jaltatia.presence.replica", stub);

            // Set only after the stub is bound, so the processing delay counts from when listeners
            // can reach this object.
            timeStarted = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            OP_LOG.warn(APASCode.REPLICA_PLUGIN_EXCEPTION, e);
            throw e;
        }
    }

    /**
     * Stop the component
     */
    public void stop()
    {
        OP_LOG.info(APASCode.REPLICA_PLUGIN_STOPPING);

        try
        {
            // If start() never ran, registry is null; the exception is logged and unexport still
            // takes place.
            registry.unbind("jaltatia.presence.replica");
        }
        catch (Exception e)
        {
            OP_LOG.warn(APASCode.REPLICA_PLUGIN_EXCEPTION, e);
        }

        try
        {
            // Forced unexport, even if remote calls are still in progress.
            UnicastRemoteObject.unexportObject(this, true);
        }
        catch (NoSuchObjectException e)
        {
            OP_LOG.warn(APASCode.REPLICA_PLUGIN_EXCEPTION, e);
        }

        OP_LOG.info(APASCode.REPLICA_PLUGIN_STOPPED);

        clear();
    }

    /**
     * Sends the pre-commit event list to the listener
     *
     * @param listener
     *            the remote listener
     * @param batchId
     *            the batch ID
     * @param events
     *            the list of events
     *
     * @throws RemoteException
     */
    @Override
    protected void preCommit(RemoteBatchListener listener,
            long batchId,
            List<RowEvent> events) throws RemoteException
    {
        DEBUG_LOGGER.finest("Sending preCommit (" + batchId + ") to " + listener.getClass().getSimpleName());
        listener.onBatchPreCommit(batchId, events);
        DEBUG_LOGGER.finest("Sending preCommit COMPLETE");
    }

    /**
     * Sends the post-commit event to the listener
     *
     * @param listener
     *            the remote listener
     * @param batchId
     *            the batch ID
     * @param events
     *            the list of events
     */
    @Override
    protected void postCommit(RemoteBatchListener listener,
            long batchId,
            List<RowEvent> events) throws RemoteException
    {
        DEBUG_LOGGER.finest("Sending postCommit (" + batchId + ") to " + listener.getClass().getSimpleName());
        // Only the batch id is sent; the events already reached the listener in preCommit.
        listener.onBatchPostCommit(batchId);
        DEBUG_LOGGER.finest("Sending postCommit COMPLETE");
    }

    /**
     * Sends the roll back event to the listener
     *
     * @param listener
     *            the remote listener
     * @param batchId
     *            the batch ID
     */
    @Override
    protected void rollBack(RemoteBatchListener listener, long batchId)
            throws RemoteException
    {
        DEBUG_LOGGER.fine("Sending rollBack (" + batchId + ") to " + listener.getClass().getSimpleName());
        listener.onBatchRollBack(batchId);
        DEBUG_LOGGER.fine("Sending rollBack COMPLETE");
    }

    /**
     * Sends the replica status active event to the notifier
     *
     * @param notifier
     *            the remote listener
     * @param replicaActive
     *            true if replica is active
     */
    @Override
    protected void replicaActiveImpl(RemoteBatchListener notifier, boolean replicaActive)
            throws RemoteException
    {
        notifier.replicaActive(replicaActive);
    }

    /**
     * Determine whether the initial data is loaded or not
     *
     * @return true if initial load complete
     */
    @Override
    public boolean isInitialLoadComplete()
    {
        // Initial load counts as complete exactly when the replica is active.
        return isReplicaActive();
    }

    /**
     * Set the remote registry host
     *
     * @param host
     *            the remote registry host
     */
    public void setRegHost(String host)
    {
        regHost = host;
    }

    /**
     * Set the remote registry port
     *
     * @param port
     *            the remote registry port
     */
    public void setRegPort(int port)
    {
        regPort = port;
    }

    /**
     * Set the export port (How the remote listener will connect to this sender)
     *
     * @param port
     *            the export port
     */
    public void setExportPort(int port)
    {
        exportPort = port;
    }

    /**
     * Set SSL on or off
     *
     * @param isOn
     *            true if SSL is on
     */
    public final void setSslOn(boolean isOn)
    {
        // Final because the constructor calls it.
        if (isOn)
        {
            csf = new SslRMIClientSocketFactory();
            // Uses the default cipher suites and protocols, and requires client authentication, so
            // clients must present a certificate.
            ssf = new SslRMIServerSocketFactory(null, null, true);
        }
        else
        {
            csf = null;
            ssf = null;
        }
    }
    
    // Holds back the first batches until the processing delay has passed since start.
    @Override
    public void onBatchPreCommit(long batchSeqNo, List<RowEvent> rowEventList) {
    	long time = System.currentTimeMillis();
    	// The first batches after start are held until processingDelay has passed since
    	// timeStarted. For example, with a delay of 7000 ms and a batch arriving 2000 ms after
    	// start, it sleeps 5000 ms. Before start() runs, timeStarted is 0, so nothing is held.
    	if((time - timeStarted) < processingDelay) {
    		try {
				Thread.sleep(processingDelay - (time - timeStarted));
			} catch (InterruptedException e) {
				DEBUG_LOGGER.fine("SERVER: sleep interrupted", e);
			}
    	}
    	super.onBatchPreCommit(batchSeqNo, rowEventList);
    }

    /**
     * A value of 0 or less means batches are never held.
     */
    public void setProcessingDelay(long processingDelay) {
		this.processingDelay = processingDelay;
	}
    

	@Override
    public synchronized void addBatchListener(RemoteBatchListener notifier,
            String[] tables, String[] oldDataTables)
    {
        // Taken before the change so the old-data tables can be compared afterwards. The method is
        // synchronized so that no other add or remove can alter the baseline in between.
        Set<String> preOldDataTables = getOldDataTables();

        super.addBatchListener(notifier, tables, oldDataTables);

        updateIfDifferent(preOldDataTables);
    }

    @Override
    public synchronized void removeBatchListener(RemoteBatchListener notifier)
    {
        Set<String> preOldDataTables = getOldDataTables();

        super.removeBatchListener(notifier);

        updateIfDifferent(preOldDataTables);
    }

    private void updateIfDifferent(Set<String> preOldDataTables)
    {
        Set<String> postOldDataTables = getOldDataTables();

        // The replicator is registered with again only when the old-data table set changes. Each
        // call passes the full current table lists, not just the difference.
        if (!preOldDataTables.equals(postOldDataTables))
        {
            // Need to update who we have registered against
            Set<String> postTables = getTables();

            String[] tables = postTables.toArray(new String[postTables.size()]);
            String[] oldDataTables = postOldDataTables.toArray(new String[postOldDataTables.size()]);

            replicator.addBatchListener(this, tables, oldDataTables);
        }
    }
}
