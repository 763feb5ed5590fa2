/*
 * Fans each database batch callback out to registered listeners. Each listener subscribes to a set
 * of table names and, optionally, to a subset of them for which it needs old row data.
 * onBatchPreCommit filters the batch's row events per listener, records under the batch id which
 * listeners received something, and runs those calls in parallel. onBatchPostCommit and
 * onBatchRollBack look that record up once and then discard it, so they reach the listeners that
 * saw preCommit. Every change to the maps is made while holding the tablesByListener monitor, and
 * subclasses supply how each call reaches a listener.
 */
package com.jaltatia.apas.replica;

import com.jaltatia.apas.logging.log.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * <p>
 * Listen for row events changes and distribute them to listeners.
 * The class keeps track of the table listeners and sorts the changes happened
 * in each batch between the relevant listeners.
 * 
 * To ensure that implementation of this class will support distributed replication mechanism,
 * it is important to keep the communication between the distributor and the listener objects
 * remote.
 *
 */
public abstract class EventDistributor<Listener> implements DBBatchListener {
	private static final Log DEBUG_LOGGER = Log.getOperationalLogger("com.jaltatia.presence.server", "Replicator.SM");
	/**
	 * Maps each listener to the table names it subscribes to; its key set is the set of registered
	 * listeners, and its monitor is the lock held whenever any of these maps or the active flag is
	 * changed.
	 */
	private final HashMap<Listener, Set<String>> tablesByListener = new HashMap<Listener, Set<String>>();
	/**
	 * Maps each listener to the subset of its tables for which old data was requested; a listener
	 * with no such tables has no entry.
	 */
	private final HashMap<Listener, Set<String>> oldDataByListener = new HashMap<Listener, Set<String>>();
	/**
	 * Maps a batch id to the listeners that received onBatchPreCommit for it; preCommit writes the
	 * entry and the first postCommit or rollBack lookup removes it, unless thread ids are still
	 * listed for the batch in batchIdToThreadsMap.
	 */
	private final HashMap<Long, List<Listener>> listenersByBatchId = new HashMap<Long, List<Listener>>();
	/**
	 * Maps a batch id to the thread ids still expected to look up that batch's listeners; this
	 * class only reads and removes entries, and a missing entry lets the first lookup drop the
	 * batch.
	 */
	private final HashMap<Long, List<Long>> batchIdToThreadsMap = new HashMap<Long,List<Long>>();
	/**
	 * Holds the last state given to replicaActive; a listener added while it is true is told right
	 * away that the replica is active.
	 */
	private boolean isReplicaActive = false;
	
	public boolean isReplicaActive(){
		return isReplicaActive;
	}
	
	/**
	 * Runs listener calls on its own thread pool; batch notifications block until every call
	 * returns or the executor timeout elapses.
	 */
	private final ParallelTaskExecutor executor = new ParallelTaskExecutor();
	
	/**
	 * Adapts one notification for one listener to ParallelTask; it logs around the subclass call,
	 * and processError logs any failure rather than rethrowing it.
	 */
	private abstract class DistributorTask implements ParallelTask{
		private final String methodName;
		private final Listener l;

		public DistributorTask(String methodName, Listener l) {
			this.methodName = methodName;
			this.l = l;
		}
		
		
		@Override
		public void execute() throws RemoteException {
			DEBUG_LOGGER.finest(methodName+" sending to "+l.getClass().getSimpleName()+ " ThreadName=" + Thread.currentThread().getName());
			executeForListener(l);
			DEBUG_LOGGER.finest(methodName+" COMPLETED "+l.getClass().getSimpleName()+ " ThreadName=" + Thread.currentThread().getName());
		}
		
		protected abstract void executeForListener(Listener l) throws RemoteException;
		
		@Override
		public void processError(Throwable e) {
			DEBUG_LOGGER.warn("Error sending " + methodName + " notification: " + e.getMessage(), e);
		}
		
		@Override
		public String toString() {
			return methodName+" task for "+l;
		};
	}
	
	/**
	 * Registers or re-registers l, and a null tables array or one containing null unregisters it
	 * instead. needOldData is cut down to the listened tables: tables {A, B} with needOldData {B,
	 * C} leaves old data for {B} only, and an empty result stores no old-data entry.
	 */
	public void addBatchListener(Listener l, String[] tables, String[] needOldData){
		Set<String> tableSet = null;
		Set<String> oldDataSet = null;
		if(tables == null){
			tableSet = null;
		}else{
			tableSet = new HashSet<String>(Arrays.asList(tables));
			if ( needOldData != null ){
				oldDataSet  =  new HashSet<String>(Arrays.asList(needOldData));
				// Keep only old data tables that are also listened to
				oldDataSet.retainAll(tableSet);
			}
		}
		if (DEBUG_LOGGER.isFineEnabled()) {
			DEBUG_LOGGER.fine("Adding listener: " + l.getClass().getSimpleName() + " to tables: "+tableSet);
		}
		synchronized (tablesByListener) {
			if (tableSet == null || tableSet.contains(null)) {
				removeBatchListener(l);
			} else {
				// put returns the previous table set, so prevValue is null only for a listener
				// that was not registered before.
				Set<String> prevValue = tablesByListener.put(l, tableSet);
				// Removing first means that re-registering without old-data tables also drops the
				// listener's earlier old-data set.
				oldDataByListener.remove(l);
				if ( oldDataSet != null && !oldDataSet.isEmpty() ){
					oldDataByListener.put(l, oldDataSet);
				}
				
				// A new listener joining while the replica is active gets replicaActive(true) on
				// its own; the task is submitted without waiting for it to finish.
				if(prevValue == null && isReplicaActive){
						sendIsActive(l,isReplicaActive);
				}
			}
		}
		DEBUG_LOGGER.fine("Adding listener: tablesByListener " +tablesByListener);
	}
	
	/**
	 * Shorthand that asks for old data on every listened table; null tables unregisters the
	 * listener.
	 */
	public void addBatchListener(Listener l, String... tables) {
		addBatchListener(l, tables, tables);
	}

	/**
	 * Unregisters l from both maps; if it was registered and the replica is active, it is sent
	 * replicaActive(false) without waiting. Batches already recorded still list l, so a later
	 * rollBack still reaches it while postCommit skips it.
	 */
	public void removeBatchListener(Listener l) {
		Set<String> tables;
		synchronized (tablesByListener) {
			tables = tablesByListener.remove(l);
			oldDataByListener.remove(l);
			if(tables != null && isReplicaActive){
				sendIsActive(l,false);
			}	
		}
		if (DEBUG_LOGGER.isFineEnabled()) {
			DEBUG_LOGGER.fine("DISTRIBUTOR: Removing listener: " + l.getClass().getSimpleName()+" from the tables: "+tables);
		}
	}
	
	@Override
	public void onBatchPostCommit(long batchId, final List<RowEvent> events) {
		DEBUG_LOGGER.finer("DISTRIBUTOR: onBatchPostCommit " + batchId + ", thread=" + Thread.currentThread().getName());
		List<Listener> listenersList = getListenersByBatchAndThreadId(batchId, Thread.currentThread().getId());
		if(listenersList != null){
			DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPostCommit -- listenersList="+listenersList.toString());
			List<ParallelTask> tasks = new ArrayList<ParallelTask>(listenersList.size());
			for (Listener l : listenersList) {
				// A listener removed since preCommit has no tables and is skipped.
				Set<String> tables = tablesByListener.get(l);
				if (tables != null) {
					List<RowEvent> subset = filterByTables(events, tables);
					tasks.add(new PostCommitDistributorTask(l, batchId, subset));
				}
			}
			try {
				executor.executeTasks(tasks);
			} catch (InterruptedException e) {
				DEBUG_LOGGER.fine("Thread interrupted",e);
				// Restores the interrupt flag so that callers can still see the interruption.
				Thread.currentThread().interrupt();
			}			
		}else{
			DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPostCommit contains empty listeners");
		}
	}

	/**
	 * Returns the listeners recorded for batchId, or null if none are recorded, and marks threadId
	 * as done with that batch.
	 */
	private List<Listener> getListenersByBatchAndThreadId (long batchId, long threadId){
		synchronized (tablesByListener) {
		/** Get the list of listeners that were recorded for a specific batchId in preCommit,
		 * so that postCommit and rollBack notify the same listeners.
		**/
		DEBUG_LOGGER.finest("DISTRIBUTOR: getListenersByBatchAndThreadId -- start: batch "+batchId+", thread: "+ threadId);
		
		List<Listener> listenersList = listenersByBatchId.get(batchId);
		
		/** Update threadsByBatchId map and remove listeners list from the maps only after 
		 * the last accesser has call listener method (e.g. postCommit).
		 * 
		 * threadsByBatchId will have batchId as a key and list of all threads that use
		 * the listenersList corresponding to that batchId.
		*/		
		List<Long> threads = batchIdToThreadsMap.get(batchId);
		if(threads != null)
			threads.remove(threadId);			

		// With no thread list, or none left once this thread is removed, both entries are dropped,
		// so a second lookup of the same batch gets null.
		if(threads == null ||  threads.isEmpty()){
			listenersByBatchId.remove(batchId);
			batchIdToThreadsMap.remove(batchId);
		}
		
		DEBUG_LOGGER.finest("DISTRIBUTOR: getListenersByBatchAndThreadId -- end: batch "+batchId+", thread: "+ 
				threadId +" listenersByBatchId "
				+ "has "+listenersByBatchId.size()+" elements: "+ listenersByBatchId.toString()+ " threadsByBatchId "
						+ "has "+batchIdToThreadsMap.size()+" elements: "+batchIdToThreadsMap.toString());
		return listenersList;
		}
	}
	
	@Override
	public void onBatchRollBack(long batchId) {
		DEBUG_LOGGER.finer("onBatchRollBack " + batchId + ", thread=" + Thread.currentThread().getName());
		List<Listener> listenersList =getListenersByBatchAndThreadId(batchId, Thread.currentThread().getId());
		if(listenersList != null){
			List<ParallelTask> tasks = new ArrayList<ParallelTask>(listenersList.size());
			for (Listener l : listenersList) {
				tasks.add(new RollBackDistributorTask(l, batchId));
			}
			try {
				executor.executeTasks(tasks);
			} catch (InterruptedException e) {
				DEBUG_LOGGER.fine("Thread interrupted",e);
				Thread.currentThread().interrupt();
			}			
		}
	}

	@Override
	public void onBatchPreCommit(long batchId, final List<RowEvent> events) {
		
		/* The listeners notified in preCommit for a batch are recorded in listenersByBatchId,
		 * so that the following postCommit (or rollBack) for the same batch notifies the same listeners.
		 * If a preCommit arrives for a batch that is already recorded, the batch is considered
		 * already handled and is ignored.
		 */
		ArrayList<ParallelTask> tasks = new ArrayList<ParallelTask>(tablesByListener.size());
		synchronized (tablesByListener) {
			DEBUG_LOGGER.finer("DISTRIBUTOR: onBatchPreCommit "+ batchId +"\n"+ events);
			LinkedList<Listener> listenersInvoked = new LinkedList<Listener>(); 
			for (Listener l : new HashSet<Listener>(tablesByListener.keySet())) {
				// Each key in the copied set is registered and read under the lock, so its table
				// set is non-null here. For example, with A on {T1}, B on {T2} and events on T1
				// and T3, only A gets a task carrying the T1 event, and only A is recorded for the
				// batch.
				List<RowEvent> filteredRowEvents = filterByTables(events, tablesByListener.get(l));
				if(!filteredRowEvents.isEmpty()){
					List<RowEvent> eventsForListener = new ArrayList<RowEvent>();
					for (RowEvent rn : filteredRowEvents) {
						eventsForListener.add(rn);
					}
					DEBUG_LOGGER.finest("DISTRIBUTOR: sending onBatchPreCommit to " + l+" events size:"+eventsForListener.size());
					if (!eventsForListener.isEmpty()) {
						tasks.add(new PreCommitDistributorTask(l, batchId, eventsForListener));
						listenersInvoked.add(l);
					}
				}else{
					DEBUG_LOGGER.finest("DISTRIBUTOR: filtered events is empty, listener " + l);
				}
			}
			/**
			 *  If listeners are already recorded for this batch id, the batch was already
			 *  handled and preCommit is not sent again; otherwise record the invoked listeners
			 *  for the following postCommit.
			 */ 		

			if(!listenersInvoked.isEmpty()){
				if(listenersByBatchId.containsKey(batchId)){
					/** Batch is already handled, do not send message to listeners
					 */
					DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPrecommit: batch is already been handled, ignore "+batchId);
					listenersInvoked.clear();
					tasks.clear();
				}else{
					DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPrecommit: adding listeners to listenersByBatchId");
					// A batch is recorded only when at least one listener got events; otherwise
					// postCommit and rollBack for this batch find no record.
					listenersByBatchId.put(batchId, listenersInvoked);
				}
			}
			if(DEBUG_LOGGER.isFinestEnabled()){
				DEBUG_LOGGER.finest("DISTRIBUTOR: listenersByBatchId " +"has "+listenersByBatchId.size() + " elements: "+listenersByBatchId.toString());
				DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPrecommit: existing threads: " + batchIdToThreadsMap.size() +" elements: "+ 
						batchIdToThreadsMap.toString());
			}						
		}
		// Calls run after the tablesByListener lock is released, so the lock is not held while
		// listeners work; this waits until all calls finish or the executor timeout passes.
		try {
			DEBUG_LOGGER.finest("DISTRIBUTOR: onBatchPrecommit: sending "+ tasks.size() +" tasks");
			executor.executeTasks(tasks);
		} catch (InterruptedException e) {
			DEBUG_LOGGER.fine("Thread interrupted",e);
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * Each task class below binds the arguments of one notification and forwards them to the
	 * matching abstract hook when a pool thread runs it.
	 */
	private class PreCommitDistributorTask extends DistributorTask{
		private final long batchId;
		private final List<RowEvent> events;

		public PreCommitDistributorTask(Listener l, long batchId, List<RowEvent> events) {
			super("onBatchPreCommit",l);
			this.batchId = batchId;
			this.events = events;
		}

		@Override
		protected void executeForListener(Listener l) throws RemoteException {
			preCommit(l, batchId, events);
		}
	}
	private class PostCommitDistributorTask extends DistributorTask{
		private final long batchId;
		private final List<RowEvent> events;

		public PostCommitDistributorTask(Listener l, long batchId, List<RowEvent> events) {
			super("onBatchPostCommit",l);
			this.batchId = batchId;
			this.events = events;
		}

		@Override
		protected void executeForListener(Listener l) throws RemoteException {
			postCommit(l, batchId, events);
		}
	}
	private class RollBackDistributorTask extends DistributorTask{
		private final long batchId;

		public RollBackDistributorTask(Listener l, long batchId) {
			super("onBatchRollBack",l);
			this.batchId = batchId;
		}

		@Override
		protected void executeForListener(Listener l) throws RemoteException {
			rollBack(l, batchId);
		}
	}
	private class ReplicaActiveDistributorTask extends DistributorTask{
		private final boolean isActive;

		public ReplicaActiveDistributorTask(Listener l, boolean isActive) {
			super("replicaActive",l);
			this.isActive = isActive;
		}

		@Override
		protected void executeForListener(Listener l) throws RemoteException {
			replicaActiveImpl(l, isActive);
		}
	}

	@Override 
	public void replicaActive(boolean isActive){
		DEBUG_LOGGER.finer("DISTRIBUTOR: replicaActive " + isActive + ", thread=" + Thread.currentThread().getName());
		ArrayList<ParallelTask> tasks = new ArrayList<ParallelTask>(tablesByListener.size());
		synchronized (tablesByListener) {
			if(isReplicaActive == isActive) return;
			isReplicaActive = isActive;
			for (Listener l : new HashSet<Listener>(tablesByListener.keySet())) {
				tasks.add(new ReplicaActiveDistributorTask(l, isActive));
			}
		}
		try {
			executor.executeTasks(tasks);
		} catch (InterruptedException e) {
			DEBUG_LOGGER.fine("Thread interrupted",e);
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * These hooks deliver each notification to one listener on an executor thread; anything they
	 * throw is logged by the task's processError.
	 */
	protected abstract void preCommit(Listener l, long batchId, List<RowEvent> events) throws RemoteException;
	protected abstract void postCommit(Listener l, long batchId, List<RowEvent> events) throws RemoteException;
	protected abstract void rollBack(Listener l, long batchId) throws RemoteException;
	protected abstract void replicaActiveImpl(Listener l, boolean isActive) throws RemoteException;
	
	/**
	 * Returns, in their original order, the events whose table name is in tables; the match is by
	 * exact string equality, and tables must not be null.
	 */
	static List<RowEvent> filterByTables(List<RowEvent> events, Set<String> tables) {
		boolean finest = DEBUG_LOGGER.isFinestEnabled();
		ArrayList<RowEvent> subset = new ArrayList<RowEvent>(events.size());
		if (finest) {
			DEBUG_LOGGER.finest("EventDistributor.filterByTables tables: " + tables);
		}
		for (RowEvent event : events) {
			if (tables.contains(event.getTable())) {
				if (finest) {
					DEBUG_LOGGER.finest("EventDistributor.filterByTables adding event " + event);
				}
				subset.add(event);			
			}
		}
		return subset;
	}

	/**
	 * Drops all registrations without notifying any listener; batch records in listenersByBatchId
	 * are kept.
	 */
	protected void clear(){
		synchronized (tablesByListener) {
			tablesByListener.clear();
			oldDataByListener.clear();
		}
	}

	/**
	 * Returns a new set, built under the lock, holding the union of the tables that any listener
	 * subscribes to.
	 */
	protected Set<String> getTables(){
		Set<String> allTables = new HashSet<String>();
		synchronized (tablesByListener) {
			for(Set<String> tables: tablesByListener.values()){
				allTables.addAll(tables);
			}
		}
		return allTables;
	}

	/**
	 * Returns the union of the old-data tables of all listeners.
	 */
	protected Set<String> getOldDataTables(){
		Set<String> allTables = new HashSet<String>();
		synchronized (tablesByListener) {
			for(Set<String> tables: oldDataByListener.values()){
				allTables.addAll(tables);
			}
		}
		return allTables;
	}
	
	/**
	 * Submits a single replicaActive call without registering it for the timeout, so the caller
	 * does not wait for it.
	 */
	private void sendIsActive(Listener l, boolean isActive) {
		executor.executeOne(new ReplicaActiveDistributorTask(l, isActive));
	}
	
	/**
	 * Sets how long, in milliseconds, the executor waits for each group of calls.
	 */
	public final void setTimeout(long timeout){
		executor.setTimeout(timeout);
	}
	
	/**
	 * Replaces the pool that the executor submits tasks to.
	 */
	void setExec(ExecutorService exec) {
		executor.setExec(exec);
	}
}
