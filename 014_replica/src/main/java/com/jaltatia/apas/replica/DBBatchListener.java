package com.jaltatia.apas.replica;

import java.util.List;

/**
 * <p>
 * A DBBatchListener is an object that is interested to listen to changes
 * happening in the data returned from the database in the form of
 * RowEvents. It is called during a specially designed Batch process
 * that process all the events which happened in a specific transaction
 * of the server.
 *
 *
 */
public interface DBBatchListener {
	/**
	 * Called before the server commits a transaction with the given changes.
	 * As opposed to most JDBC interfaces, transactions does not have to be managed
	 * using this object.
	 * If this method does not throw an exception, the server is assumed to
	 * have committed its transaction and the data in the listeners
	 * should be updated with the changes.
	 * 
	 * @param transactionId a unique id for this batch.
	 */
	void onBatchPreCommit(long transactionId, List<RowEvent> events);
	
	/**
	 * Called after the server commits a transaction with the given changes.
	 * As opposed to most JDBC interfaces, transactions does not have to be managed
	 * using this object.
	 * This method is guaranteed to be called only after {@link #onBatchPreCommit(long, List)} has
	 * been called with the same changes.
	 * 
	 * @param transactionId a unique id for this batch.
	 * 
	 */
	void onBatchPostCommit(long transactionId, List<RowEvent> events);
	
	/**
	 * This method called to notify that a transaction has been roll backed.
	 * This method only gets called if {@link #onBatchPreCommit(long, List)} reported the transaction
	 * and it is no longer valid.
	 * 
	 * @param transactionId a unique id for this batch.
	 */
	void onBatchRollBack(long transactionId);
	
	/**
	 * This method called to notify that a replica is available, i.e. it is connected
	 * to the current primary. After starting the replica service, this is called
	 * with argument <code>true</code>. After the replica is closed, or the current
	 * writer is no longer the primary, call this method with argument <code>false</code>.
	 * 
	 * @param isActive true if this replica is active, false, otherwise. 
	 */
	void replicaActive(boolean isActive);
	
}
