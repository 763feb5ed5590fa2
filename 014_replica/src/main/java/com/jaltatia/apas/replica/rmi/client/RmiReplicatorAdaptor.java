/*
 * Connects this process to a replica served over RMI and relays its batch notifications to local
 * listeners. An exported ListenerAdapter wraps the adaptor. It receives the replica's pre-commit,
 * post-commit, rollback and activity calls and passes them into the adaptor's inherited listener
 * methods. The overridden hooks deliver each call to one local listener and record the time.
 * startup must run first: it exports the proxy and starts a timer that every 5 seconds probes the
 * link and, when it is down, looks up the replica and subscribes the proxy again. shutdown stops
 * the timer, unsubscribes, unexports and reports the replica inactive.
 */
package com.jaltatia.apas.replica.rmi.client;

import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.EventDistributor;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.RowEvent;
import com.jaltatia.apas.replica.rmi.RemoteBatchListener;
import com.jaltatia.apas.replica.rmi.RemoteReplica;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * Extends the EventDistributor to handle connectivity with a remote replica.
 * Handles communication with a remote server
 */
public class RmiReplicatorAdaptor extends EventDistributor<DBBatchListener> implements Replicator {
    private static final Log OP_LOG = Log.getOperationalLogger("com.jaltatia.presence.server", "Replicator");
    /**
     * Period in milliseconds between connection checks; the first check runs immediately when
     * startup schedules the timer.
     */
    public static final long CONNECTION_CHECK_PERIOD = 5000;

    /**
     * Receives the replica's remote calls and forwards them to the wrapped listener, which is the
     * adaptor itself.
     */
    static class ListenerAdapter implements RemoteBatchListener {
        private final DBBatchListener listener;
        /**
         * Keeps each batch's events from pre-commit until the matching post-commit or rollback
         * removes them, so post-commit can hand the same list on; a batch that gets neither
         * follow-up call stays in the map.
         */
        private final Map<Long, List<RowEvent>> batchEvents = new HashMap<Long, List<RowEvent>>();

        public ListenerAdapter(DBBatchListener listener) {
            this.listener = listener;
        }

        public void onBatchPreCommit(long batchId, List<RowEvent> events) {
            OP_LOG.fine(APASCode.REPLICATOR_BATCH_COMPLETE, batchId);
            batchEvents.put(batchId, events);
            listener.onBatchPreCommit(batchId, events);
        }

        public void onBatchPostCommit(long batchId) {
            OP_LOG.fine(APASCode.REPLICATOR_BATCH_COMMITTED, batchId);
            // For a batch ID with no stored pre-commit, remove returns null and the listener
            // receives null events.
            List<RowEvent> events = batchEvents.remove(batchId);
            listener.onBatchPostCommit(batchId, events);
        }

        /**
         * Equality and hash follow the wrapped listener, so two adapters around the same listener
         * count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ListenerAdapter)
                return this.listener.equals(((ListenerAdapter) obj).listener);
            else
                return false;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        public void onBatchRollBack(long batchId) {
            OP_LOG.warn(APASCode.REPLICATOR_BATCH_ROLLBACK, batchId);
            List<RowEvent> events = batchEvents.remove(batchId);
            // A rollback is forwarded only for a batch whose pre-commit arrived; for any other ID
            // it is only logged.
            if (events != null) {
                listener.onBatchRollBack(batchId);
            }
        }

        public void replicaActive(boolean isActive) {
            if (isActive) {
                OP_LOG.info(APASCode.REPLICATOR_ACTIVE);
            } else {
                OP_LOG.warn(APASCode.REPLICATOR_INACTIVE);
            }

            listener.replicaActive(isActive);
        }

    }

    /**
     * Tables the proxy subscribes to on every connect; this fixed set is sent to the replica
     * whatever tables local listeners ask for.
     */
    private static String[] TABLES = {"cmcommprofile", "cshandle", "ipt_extension", "ipt_station", "cscommprofile",
        "cscommprofileset", "rts_applicationsystem", "rts_host", "rts_attribute", "rts_port", "rts_appsystemassign",
        "csuser", "pscommprofile", "apaspresconfig_attribute", "cscontactlist", "cscontactlistmember",
        "cspresacrule", "cspresinfotype", "cspresinfotypeaccess", "cscontactaddress"};

    /**
     * Tables whose old row data is requested: 16 of the 20 above, leaving out cscontactlist,
     * cscontactlistmember, cspresacrule and cspresinfotype.
     */
    private static String[] OLD_DATA_TABLES = {"cmcommprofile", "cshandle", "ipt_extension", "ipt_station",
        "cscommprofile", "cscommprofileset", "rts_applicationsystem", "rts_host", "rts_attribute", "rts_port",
        "rts_appsystemassign", "csuser", "pscommprofile", "apaspresconfig_attribute", "cspresinfotypeaccess",
        "cscontactaddress"};

    /**
     * Stub for the replica; null while disconnected, which makes the next timer tick reconnect.
     */
    private RemoteReplica remote;

    private final RemoteBatchListener proxy;

    private final String regHost;
    private final int regPort;
    private final int exportPort;
    private Timer timer;
    private final RMIClientSocketFactory csf;
    private final RMIServerSocketFactory ssf;
    /**
     * Set on each hook delivery; null until the first one.
     */
    private Date timeStamp;

    /**
     * Replaces the stub directly, bypassing the registry lookup done in testAndReconnect.
     */
    void setRemote(RemoteReplica r) {
        remote = r;
    }

    RemoteBatchListener getProxy() {
        return proxy;
    }

    /**
     * Constructor for client end
     * @param exportPort port the listener proxy is exported on
     * @param registryHost host of the replica's RMI registry
     * @param registryPort port of the registry, the default port if not positive
     * @param sslOn whether SSL socket factories are used
     */
    public RmiReplicatorAdaptor(int exportPort, String registryHost, int registryPort, boolean sslOn) {
        this.regHost = registryHost;

        // A port of 0 or below selects RemoteReplica.DEFAULT_REG_PORT: -1 gives 12009, while 1099
        // stays 1099.
        if (registryPort <= 0) {
            this.regPort = RemoteReplica.DEFAULT_REG_PORT;
        } else {
            this.regPort = registryPort;
        }

        this.exportPort = exportPort;

        // With SSL, client sockets time out on reads and the server factory uses default cipher
        // suites and protocols and requires client authentication; otherwise null factories make
        // RMI use its default plain sockets.
        if (sslOn) {
            csf = new TimedSslRMIClientSocketFactory();
            ssf = new SslRMIServerSocketFactory(null, null, true);
        } else {
            csf = null;
            ssf = null;
        }

        proxy = new ListenerAdapter(this);
    }

    @Override
    public void addBatchListener(DBBatchListener e, String[] tables, String[] tablesWithOldData) {
        if (OP_LOG.isFineEnabled()) {
            OP_LOG.fine("RmiReplicatorAdaptor.addBatchListener() tables: " + Arrays.toString(tables) + " needOldData: " + Arrays.toString(tablesWithOldData));
        }
        super.addBatchListener(e, tables, tablesWithOldData);
    }

    @Override
    public synchronized void removeBatchListener(DBBatchListener listener) {
        OP_LOG.fine("RmiReplicatorAdaptor.removeBatchListener() ENTER");
        super.removeBatchListener(listener);
    }

    @Override
    protected void preCommit(DBBatchListener listener, long batchId, List<RowEvent> events) {
        // Only pre-commit checks for a null listener and catches its failures; an exception is
        // logged and the timestamp is still updated.
        if (listener == null){
            OP_LOG.warn("RmiReplicatorAdaptor.preCommit() listener is null");
            return;
        }
        OP_LOG.finer("RmiReplicatorAdaptor.preCommit (" + batchId + ") to " + listener.getClass().getSimpleName());

        try {
            listener.onBatchPreCommit(batchId, events);
        } catch (Throwable t) {
            OP_LOG.warn("RmiReplicatorAdaptor.preCommit", t);
        }

        OP_LOG.finer("RmiReplicatorAdaptor.preCommit DONE (" + batchId + ") to " + listener.getClass().getSimpleName());

        updateTimeStamp();
    }

    @Override
    protected void postCommit(DBBatchListener listener, long batchId, List<RowEvent> events) {
        OP_LOG.finer("postCommit (" + batchId + ") to " + listener.getClass().getSimpleName());
        // Unlike preCommit, an exception here propagates and skips the timestamp update.
        listener.onBatchPostCommit(batchId, events);
        OP_LOG.finest("postCommit COMPLETE");

        updateTimeStamp();
    }

    @Override
    protected void rollBack(DBBatchListener listener, long batchId) {
        OP_LOG.finer("rollBack (" + batchId + ") to " + listener.getClass().getSimpleName());
        listener.onBatchRollBack(batchId);
        OP_LOG.finest("rollBack COMPLETE");

        updateTimeStamp();
    }

    @Override
    protected void replicaActiveImpl(DBBatchListener listener, boolean isActive) {
        OP_LOG.finer("replicaActiveImpl (" + isActive + ") to " + listener.getClass().getSimpleName());
        listener.replicaActive(isActive);
        OP_LOG.finest("replicaActiveImpl COMPLETE");

        updateTimeStamp();
    }

    public synchronized void startup() throws RemoteException {
        OP_LOG.fine("startup: START");
        // The proxy has to be exported before the first check subscribes it to the replica.
        UnicastRemoteObject.exportObject(proxy, exportPort, csf, ssf);
        // A non-daemon timer thread that keeps running until shutdown cancels it.
        timer = new Timer("RmiReplicatorAdaptor Connector Test");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                testAndReconnect();
            }
        }, 0, CONNECTION_CHECK_PERIOD);
        OP_LOG.finest("startup: COMPLETE");
    }

    /**
     * Synchronized like startup and shutdown, so a check never interleaves with them. If the probe
     * fails, isConnected has already cleared the stub and reported inactivity, so this same tick
     * tries to reconnect. Any failure during lookup or subscription leaves remote null, and the
     * next tick, 5 seconds later, retries.
     */
    synchronized void testAndReconnect() {
        try {
            if (remote == null || !isConnected()) {
                Registry registry = LocateRegistry.getRegistry(regHost, regPort, csf);
                remote = (RemoteReplica) registry.lookup(RemoteReplica.REGISTERED_NAME);

                addClientListenerToServer();

                OP_LOG.info(APASCode.REPLICATOR_CONNECTED);
            }
        } catch (Exception e) {
            remote = null;
            OP_LOG.warn(APASCode.REPLICATOR_CONNECTION_FAILED, e, LogUtils.toString(e));
        }
    }

    private void addClientListenerToServer() throws RemoteException {
        remote.addBatchListener(proxy, TABLES, OLD_DATA_TABLES);
    }

    /**
     * Connectivity is tested with a call to the remote server
     *
     * @return true if the remote server answered
     */
    private boolean isConnected() {
        if (remote == null)
            return false;

        try {
            // Any answer counts as connected and the value is ignored; only RemoteException counts
            // as lost, while other exceptions reach testAndReconnect's catch without the inactive
            // notification.
            remote.isInitialLoadComplete();
            return true;
        } catch (RemoteException e) {
            connectionLost(LogUtils.toString(e));
            OP_LOG.fine("Connection lost", e);
        }

        return false;
    }

    private void connectionLost(String details) {
        OP_LOG.warn(APASCode.REPLICATOR_CONNECTION_LOST, details);
        remote = null;
        // Reports inactivity through the adaptor's inherited replicaActive method.
        replicaActive(false);
    }

    public synchronized void shutdown() {
        OP_LOG.fine("shutdown: START");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Unsubscribing needs the stub, so it comes before connectionLost clears it; a failure is
        // only logged.
        if (remote != null) {
            try {
                remote.removeBatchListener(proxy);
            } catch (RemoteException e) {
                OP_LOG.fine("removeBatchListener Failed", e);
            }
        }

        try {
            // With force false, the proxy stays exported if remote calls to it are still running.
            UnicastRemoteObject.unexportObject(proxy, false);
        } catch (NoSuchObjectException e) {
            OP_LOG.fine("unexportObject Failed", e);
        }

        if (remote != null) {
            // Only a connection that was live at shutdown triggers the inactive notification.
            connectionLost("shutdown");
        }
        OP_LOG.finest("shutdown: COMPLETE");
    }

    // Updates the timestamp
    private void updateTimeStamp(){
        timeStamp = new Date();
    }

    /*
     * Whenever the replicator gets an event, the timestamp is recorded.
     */
    public Date getTimestamp(){
        return timeStamp;
    }
}
