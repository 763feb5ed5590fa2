package com.jaltatia.apas.replica.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Allows a remote event listener to attach to the Replica
 */
public interface RemoteReplica extends Remote {
    /** The registered name */
    public static final String REGISTERED_NAME = "jaltatia.presence.replica";
    /**
     * Registry port the client falls back to when it is given a port of zero or less.
     */
    public static final int DEFAULT_REG_PORT = 12009;


    /**
     * Adds a synchronous listener for database activity with the Replica.
     * @param listener A syncronous listener
     */
    public void addBatchListener(RemoteBatchListener listener, String[] tables, String[] tablesWithOldData) throws RemoteException;

    public void removeBatchListener(RemoteBatchListener listener) throws RemoteException;

    /**
     * Clients also call this as a liveness probe and treat a RemoteException as a lost connection.
     */
    public boolean isInitialLoadComplete() throws RemoteException;
}
