package com.jaltatia.apas.replica.rmi;

import com.jaltatia.apas.replica.RowEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Synchronous event listener for the Replica
 */
public interface RemoteBatchListener extends Remote  {

    /**
     * Provides data changes to listener before commit. Events are provided as a list of
     * RowEvents.
     *
     * @param batchID  Batch identifer.  Notifications sent to the listener with rowEvents also provide
     *  a batch ID to indicate events in the same batch ID.
     * @param events The list of events
     */
    public void onBatchPreCommit(long batchID, List<RowEvent> events) throws RemoteException;

    /**
     * Sent after the batch has been committed.
     * @param batchID The batch ID
     */
    void onBatchPostCommit(long batchID) throws RemoteException;

    /**
     * Sent if onBatchPreCommit has been rolled back.
     * @param batchID The batch ID
     */
    void onBatchRollBack(long batchID) throws RemoteException;

    /**
     * Notifies whether the replica is active.
     */
    void replicaActive(boolean valid) throws RemoteException;
}
