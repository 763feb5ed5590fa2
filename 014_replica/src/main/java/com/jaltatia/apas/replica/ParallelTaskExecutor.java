package com.jaltatia.apas.replica;

import com.jaltatia.apas.logging.log.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ParallelTaskExecutor {
	private static final Log LOG = Log.getDebugLogger("com.jaltatia.presence.server", "Replicator.SM",ParallelTaskExecutor.class);
	
	private static final long DEAFULT_TIMEOUT = 60000; // 1 minute.
	private static final int THREAD_POOL_SIZE = 25;
	
	private long timeout = DEAFULT_TIMEOUT;
	
	private ExecutorService exec;
	
	/**
	 * Holds the tasks of the running executeTasks call that have not yet finished; its monitor is
	 * both the lock and the wait/notify object.
	 */
	private Set<RegisteredTask> toDo;
	
	{
		exec = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory(){
			private int threadCount = 0;
			
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "ReplicaDistributor-"+threadCount++);
			}
		});
		toDo = new HashSet<RegisteredTask>();
	}
	
	/**
	 * Runs processError for a timed-out task on a pool thread, so the waiting caller does not run
	 * it.
	 */
	static class ProcessErrorTask implements Runnable{
		private final ParallelTask task;
		private final Throwable thrown;

		public ProcessErrorTask(ParallelTask task, Throwable thrown) {
			super();
			this.task = task;
			this.thrown = thrown;
		}
		
		@Override
		public void run() {
			task.processError(thrown);
		}
		
	}
	
	/**
	 * Wraps a task with cancel state; cancelled, taskThread and thrown are guarded by this
	 * object's monitor.
	 */
	class RegisteredTask implements Runnable {
		private final ParallelTask task;
		private boolean cancelled = false;
		private Thread taskThread = null;
		private Throwable thrown = null;

		public RegisteredTask(ParallelTask task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			synchronized (this) {
				// A task cancelled before a pool thread picked it up never runs.
				if(cancelled) return;
				taskThread = Thread.currentThread();
			}
			try {
				task.execute();
			} catch (Throwable th) {
				synchronized (this) {
					// If the timeout already cancelled the task, waitForIt reports its own
					// throwable instead, so this error is not stored.
					if(!cancelled){
						cancelled = true;
						thrown = th;
					}
				}
			}finally{
				removeTask(this);
			}
			if(thrown != null){
				task.processError(thrown);
			}
		}
		
		/**
		 * Marks the task cancelled and returns what should be reported: the task's own error if it
		 * already failed, otherwise a new throwable naming its state, which carries the thread's
		 * stack and comes with an interrupt if the thread is alive.
		 */
		public Throwable cancel(){
			Thread thread = taskThread;
			// The task may still be queued in the executor and not have started yet
			Throwable thr = new Throwable(thread == null ? "Not started after timeout"
					: "Still running after timeout ThreadID="+thread.getId()+" ThreadName="+thread.getName());
			synchronized (this) {
				if(cancelled){
					return thrown;
				}
				cancelled = true;
				if(taskThread != null && taskThread.isAlive()){
					thr.setStackTrace(taskThread.getStackTrace());
					taskThread.interrupt();
				}
				return thr;
			}
		}
	}
	
	
	
	void removeTask(RegisteredTask registeredTask) {
		synchronized (toDo) {
			if(toDo.remove(registeredTask)){
				if(toDo.isEmpty()){
					// wake up the waiting caller only once the last task is done
					toDo.notify();
				}
			}
		}
	}


	public synchronized void executeTasks(Collection<ParallelTask> tasks) throws InterruptedException{
		LOG.finer("executeTasks "+tasks);
		if(tasks.isEmpty()) return;
		synchronized (toDo) {
			RegisteredTask regTask;
			for(final ParallelTask task:tasks){
				regTask = new RegisteredTask(task);
				toDo.add(regTask);
				exec.execute(regTask);
			}
			LOG.finest("Waiting for completion");
			waitForIt();
		}
	}


	public synchronized void executeOne(final ParallelTask task) {
		LOG.finer("executeOne "+task);
		exec.execute(new RegisteredTask(task));
	}


	/**
	 * Waits in a loop so that early wakeups are absorbed. With the 60000 ms default, a task still
	 * running after a minute is cancelled, and a timeout of zero or less cancels every task at
	 * once.
	 */
	private void waitForIt() throws InterruptedException {
		long start = System.currentTimeMillis();
		long end = start+timeout;
		long timeLeft = end - System.currentTimeMillis();
		while(!toDo.isEmpty() && timeLeft > 0 ){
			toDo.wait(timeLeft);
			timeLeft = end - System.currentTimeMillis();
		}
		if(toDo.isEmpty()){
			LOG.fine("All tasks completed");
			return;
		}
		for(RegisteredTask unCompleteTask : toDo){
			Throwable thr = unCompleteTask.cancel();
			LOG.fine("Task is not complete "+unCompleteTask.task,thr);
			// When the two are equal, the task already failed by itself and run() reports that
			// error, so it is not reported twice.
			if(thr != unCompleteTask.thrown){
				exec.execute(new ProcessErrorTask(unCompleteTask.task, thr));
			}
		}
		toDo.clear();
	}

	public void setTimeout(long timeout){
		this.timeout = timeout;
	}

	public synchronized void setExec(ExecutorService exec) {
		this.exec = exec;
	}
}
