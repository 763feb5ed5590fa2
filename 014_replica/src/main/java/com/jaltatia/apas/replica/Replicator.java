package com.jaltatia.apas.replica;

/**
 * <p>
 * The replica service is a layer that listens to all changes in the server in a batch mode
 * (I.E. - changes are committed together)
 * 
 * This interface provides the means to listen to changes in specific tables.
 *
 *
 */
public interface Replicator {

	/**
	 * Add a listener to be called when a batch of changes occur.
	 * 
	 * @deprecated Use {@link #addBatchListener(DBBatchListener, String[], String[])}
	 * The batch of changes are broken into smaller groups corresponding to the
	 * tables specified. The listener will be called with changes only belonging
	 * to tables it is listening on.
	 * This listener should be kept registered on the replica queue until removed
	 * 
	 * @param listener
	 *            the listener to add.
	 * @param tables
	 *            list of table names to filter the events with.               
	 */
	@Deprecated
	 void addBatchListener(DBBatchListener listener, String... tables);
	
	/**
	 * Add a listener to be called when a batch of changes occur.
	 * The batch of changes are broken into smaller groups corresponding to the
	 * tables specified. The listener will be called with changes only belonging
	 * to tables it is listening on.
	 * This listener should be kept registered on the replica queue until removed
	 * 
	 * @param listener
	 *            	the listener to add.
	 * @param tables
	 *            	list of table names to filter the events with.
	 *  @param needOldData  
	 *  			list of tables that you need old data for.         
	 * 
	 */
	void addBatchListener(DBBatchListener listener, String[] tables, String[] needOldData);

	/**
	 * Removes a batch listener if exists.
	 * @param listener the listener to remove.
	 */
	void removeBatchListener(DBBatchListener listener);

}
