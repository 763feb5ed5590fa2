package com.jaltatia.apas.util.thread;

import com.jaltatia.apas.logging.log.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.omg.CORBA.BooleanHolder;

/**
 * Thread pool executor modelled on java.util.concurrent.ThreadPoolExecutor, providing extra functionality:
 * 		ability to dynamically tune configuration (reconfigure core threads, etc)
 * 		Convenient access to useful stats
 * 		Ordered processing of same-keyed jobs 
 *
 */
public class SequencedThreadPoolExecutor extends AbstractExecutorService {

	private final Log debugLog;
	
	// Work queue, strongly synchronised by workQueue
	private final SequencedBlockingQueue workQueue;


	// Main lock guarding all access to the rest of the internal state
	private final ReentrantLock mainLock = new ReentrantLock();

	/**
	 * Wait condition to support awaitTermination
	 */
	private final Condition termination = mainLock.newCondition();

	/**
	 * Set containing all worker threads in pool. Accessed only when
	 * mainLock held.
	 */
	private final HashSet<Worker> workers = new HashSet<Worker>();

	/**
	 * Core pool size, updated only while holding mainLock.
	 */
	private int corePoolSize;

	/**
	 * Target thread count while the queue holds more than highLoadThreshold tasks. Read and
	 * written under mainLock.
	 */
	private int highPoolSize;

	private int highLoadThreshold;

	/**
	 * Timeout in milliseconds for idle threads waiting for work.
	 * Threads will wait for this amount of time when they are
	 * higher than the corePoolSize and we don't have capacity to
	 * give the thread something to work on. If the thread doesn't
	 * get some work by this time they are deemed redundant and
	 * they will exit. volatile to allow concurrent access even during update
	 */
	private volatile long keepAliveTimeMs;

	/**
	 * Current pool size. Updated only while holding mainLock but
	 * volatile to allow concurrent readability even during updates.
	 */
	private volatile int poolSize;

	/**
	 * Lifecycle state
	 */
	private volatile int runState = STATE_RUNNING;

	// Special values for runState
	/** Normal, not-shutdown mode */
	static final int STATE_RUNNING    = 0;
	/** Controlled shutdown mode */
	static final int STATE_SHUTTINGDOWN   = 1;
	/** Immediate shutdown mode */
	static final int STATE_STOPPING       = 2;
	/** Final state */
	static final int STATE_TERMINATED = 3;

	/**
	 * Thread factory
	 */
	private ThreadFactory threadFactory = new DefaultDaemonThreadFactory();


	/**
	 * Largest number of threads in the pool, updated only while holding mainLock,
	 * but volatile to allow concurrent readability even during updates.
	 */
	private volatile int largestPoolSize;

	/**
	 * Counter for completed tasks. Updated atomically
	 */
	private AtomicLong completedTaskCount = new AtomicLong();

	/**
	 * Constructs a SequencedThreadPoolExecutor.
	 *
	 * @param maximumQueueSize maximum number of queued jobs; adding a job blocks while the queue is full
	 * @param corePoolSize the targeted number threads in the thread pool. Idle threads above corePoolSize
	 *							exit once they time out
	 * @param highLoadThreshold if the queue size is > this threshold then we will target "highPoolSize"
	 *							number of worker threads in our pool when executing new work. If we dip below the
	 *							threshold we will scale back down to "corePoolSize" worker threads
	 * @param highPoolSize number of worker threads targeted under high load
	 * @param keepAliveTimeMs how long threads above corePoolSize wait for work before they exit
	 * @param productType String. Defines the product type. Used for naming logs
	 * @param processName String. Defines the process name that class is used in. Used for naming logs.
	 */
	public SequencedThreadPoolExecutor(int maximumQueueSize, int corePoolSize, int highLoadThreshold, int highPoolSize,
	        long keepAliveTimeMs, String productType, String processName) {

		debugLog = Log.getDebugLogger(productType, processName, getClass());

		this.corePoolSize = corePoolSize;
		this.highLoadThreshold = highLoadThreshold;
		this.highPoolSize = highPoolSize;
		this.keepAliveTimeMs = keepAliveTimeMs;
		workQueue = new LinkedSequencedBlockingQueue(maximumQueueSize);

		// The queue is empty here, so this starts corePoolSize threads unless highLoadThreshold is
		// negative. It throws if threads were expected and none could be created.
		addThreadsIfRequired();
	}

	/**
	 * Reconfigure the thread pool.  Applies new settings immediately.
	 *
	 * @param maximumQueueSize maximum number of queued jobs; adding a job blocks while the queue is full
	 * @param corePoolSize the targeted number threads in the thread pool. Idle threads above corePoolSize
	 *							exit once they time out
	 * @param highLoadThreshold if the queue size is > this threshold then we will target "highPoolSize"
	 *							number of worker threads in our pool when executing new work. If we dip below the
	 *							threshold we will scale back down to "corePoolSize" worker threads
	 * @param highPoolSize number of worker threads targeted under high load
	 * @param keepAliveTimeMs how long threads above corePoolSize wait for work before they exit
	 */
	public void reconfigure(int maximumQueueSize, int corePoolSize, int highLoadThreshold, int highPoolSize,
	        long keepAliveTimeMs) {

		// holding the lock here helps us propagate our new-found data to other threads
		mainLock.lock();
		try {
			// setMaxCapacity rejects values <= 0 before any field below is changed, so a bad queue
			// size leaves the old settings in place.
			workQueue.setMaxCapacity(maximumQueueSize);
			this.corePoolSize = corePoolSize;
			this.highLoadThreshold = highLoadThreshold;
			this.highPoolSize = highPoolSize;
			this.keepAliveTimeMs = keepAliveTimeMs;

			// It's possible we've lowered the maximum size of threads in pool, and we're
			// holding idle threads - hup threads
			for (Worker w : workers) {
				// Only idle workers are interrupted. They loop back through checkThreadCount and
				// exit if now surplus. Busy workers see the new settings at their next getTask.
				w.interruptIfIdle();
			}
		} finally {
			mainLock.unlock();
		}
	}
	/**
	 * Create another worker thread to do some work. Assumes mainLock held and
	 * updates poolSize on success.
	 *
	 * However, keep in mind that this method can still fail, so make sure you take
	 * account for that failure.
	 *
	 * @return boolean indicating success
	 */
	private boolean addThreadNeedsLock() {
		// the order here is important, since we need Worker to be non-null when we create the thread
		Worker w = new Worker();
		// The factory may return null. Then nothing is recorded and false is returned.
		Thread t = threadFactory.newThread(w);
		if (t != null) {
		    w.thread = t;
		    workers.add(w);
		    // Set from the set size so poolSize and workers never disagree.
		    poolSize = workers.size();
		    int nt = poolSize;
		    if (nt > largestPoolSize) {
		        largestPoolSize = nt;
		    }
		    // Started only after registration, so workerDone from this thread always finds its
		    // Worker in workers.
		    t.start();
		}

		// Added 1 thread, i.e. started it successfully
		return t != null;
	}

	/**
	 * Try and add threads to the pool to meet the number of threads requested by the corePoolSize or highPoolSize
	 * parameters.
	 *
	 * On failure, this method does NOT perform retries after failure. The caller should do that
	 *
	 * @throws RuntimeException if threads are expected but none could be created
	 */
	private void addThreadsIfRequired() {
	    ReentrantLock mainLock = this.mainLock;

	    mainLock.lock();
	    try {
	    	int queueSize = workQueue.size();
	        int expectedPoolSize = corePoolSize;

	        // Strictly greater than. With threshold 100, core 4 and high 16, a queue of 101
	        // targets 16 threads and a queue of 100 targets 4. This method only adds threads;
	        // surplus threads leave by timing out in getTask.
	        if (queueSize > highLoadThreshold) {
	        	expectedPoolSize = highPoolSize;
	        }

	        // Stops at the first failed creation and keeps the partial pool. Callers retry on a
	        // later call.
	        while (poolSize < expectedPoolSize) {
	            if (!addThreadNeedsLock()) {
	                break;
	            }
	        }

	        // Threads are expected but none exist
	        if (expectedPoolSize != 0 && poolSize == 0) {
	            throw new RuntimeException("Failed to create any worker threads");
	        }
	    } finally {
	        mainLock.unlock();
	    }
	}

	/**
	 * Notify the thread pool that a worker thread is finishing. We remove the worker and may start a replacement
	 * to keep the number of threads at corePoolSize, or to drain the queue while shutting down.
	 *
	 * On failure, this method does NOT perform retries after failure. The caller should do that.
	 *
	 */
	private void workerDone(Worker w) {
	    ReentrantLock mainLock = this.mainLock;
	    mainLock.lock();
	    try {
	        workers.remove(w);
	        int newPoolSize = --poolSize;
	        switch (runState) {
	            case STATE_RUNNING:
	                // Replaces a departing thread only up to corePoolSize, so surplus threads that
	                // time out are not replaced. A failed replacement is not retried here.
	                if (newPoolSize < corePoolSize) {
	                    addThreadNeedsLock();
	                }
	                break;
	            case STATE_SHUTTINGDOWN:
	                // The last worker is gone; keep one going while work remains to be drained
	                if (newPoolSize == 0) {
	                    if (workQueue.size() > 0) {
	                        addThreadNeedsLock();
	                    } else {
	                        termination.signalAll();
	                        // Waiters are signalled before the state changes. Both happen under
	                        // mainLock, so awaitTermination only wakes after unlock and then sees
	                        // STATE_TERMINATED.
	                        runState = STATE_TERMINATED;
	                    }
	                }
	                break;
	            case STATE_STOPPING:
	                // Unlike a controlled shutdown, queued work is not drained. The pool
	                // terminates when the last worker leaves.
	                if (newPoolSize == 0) {
	                    termination.signalAll();
	                    runState = STATE_TERMINATED;
	                }
	                break;
	            default:
	                assert false;
	        }
	    } finally {
	        mainLock.unlock();
	    }
	}

	/**
	 * Runnable body of a pool thread, together with the thread running it and its run lock.
	 *
	 */
	private class Worker implements Runnable {
		/**
		 * Lock held while task running. Used to guard against interrupts of workers holding
		 * a task to work on.
		 */
		private final ReentrantLock runLock = new ReentrantLock();

		/**
		 * Handle to the thread running the worker
		 */
		private Thread thread;


		/**
		 *   Indicates whether Worker is actively running work
		 *
		 * @return true if Worker holds the runLock
		 */
		boolean isActive() {
			// True while runTask holds the lock. Another thread can read it without blocking.
			return runLock.isLocked();
		}

		/**
		 * Interrupts the thread if not running a task; we won't interrupt the thread if it's doing something
		 */
		void interruptIfIdle() {
			ReentrantLock runLock = this.runLock;

			// If we can lock, then we're presumably not holding a task, so interrupt
			if (runLock.tryLock()) {
				try {
					// tryLock fails while runTask holds the lock, so a running task is never
					// interrupted here. A worker blocked in take or poll lands in getTask's catch
					// and re-reads runState.
					thread.interrupt();
				} finally {
					runLock.unlock();
				}
			}
		}

		/**
		 * Interrupt the thread, whatever is going on.
		 */
		void interruptNow() {
			thread.interrupt();
		}

		/**
		 * Get the next task to do from the work queue.
		 *
		 * @return null if worker should terminate
		 */
		private SequencedRunnable getTask() {
			// Used only as mutable boxes so checkThreadCount can return two results.
			BooleanHolder isCoreThread = new BooleanHolder();
			BooleanHolder isRedundantThread = new BooleanHolder();

			for (;;) {
				switch (runState) {
					case STATE_RUNNING:
						try {
							checkThreadCount(isCoreThread, isRedundantThread);
							if (isRedundantThread.value) { // We're more than the maximum size we're allowed
								return null;
							} else if (isCoreThread.value) { // We're within core size - don't time out on job queue
								// take never returns null. An interrupt lands in the catch below,
								// and the loop re-reads runState, so a shutdown reaches a core
								// thread this way.
								SequencedRunnable task = workQueue.take();
								if (task != null) {
									return task;
								}

								continue;
							} else { // We're over the core size - wait up to keepAliveTimeMs for work, then time-out
								// Waits up to keepAliveTimeMs. A value of 0 makes this a
								// non-blocking check.
								SequencedRunnable task = workQueue.poll(keepAliveTimeMs);
								if (task != null) {
									return task;
								}

								// We failed to get a task, but maybe we don't need to die
								checkThreadCount(isCoreThread, isRedundantThread);

								// There was no job on the job queue that we could process at this exact instant (maybe we've raced another
								// worker).  However, it's possible that we're within the core size, in which case we'll just wait until
								// there is something to work on
								if (isCoreThread.value) {
									continue;
								} else {
									return null;
								}
							}
						} catch (InterruptedException ex) {
							// Just try again
							continue;
						}

					case STATE_SHUTTINGDOWN:
						// Non-blocking drain. Null, even when only busy-key tasks remain, makes
						// this worker exit. workerDone then starts another worker if this was the
						// last one and the queue is not empty.
						return workQueue.poll();

					case STATE_STOPPING:
						return null;
						
					default:
						assert false;
				}
			}
		}

		/**
		 * For debug purposes
		 *
		 * @return string
		 */
		public String toString() {
			return super.toString() + "[ isActive = " + isActive() + ", runLock = " + runLock + " ]";
		}

		/**
		 * Sets whether this thread is within the core pool size and whether it exceeds both pool sizes
		 */
		private void checkThreadCount(BooleanHolder isCoreThread, BooleanHolder isRedundantThread) {
			/*
			 * Do we simply have too many workers?  This check is particularly required in the case
			 * that the thread pool size was reduced in the middle of processing
			 */
			mainLock.lock();
			try {
				// With core 4 and high 16: at poolSize 4 a thread waits forever for work, at 10 it
				// times out after keepAliveTimeMs, and at 17 it is redundant and exits at once.
				isCoreThread.value = poolSize <= corePoolSize;
				isRedundantThread.value = poolSize > corePoolSize && poolSize > highPoolSize;
			} finally {
				mainLock.unlock();
			}
		}

		/**
		 * Try and run a single task
		 *
		 * @param task
		 */
		private void runTask(SequencedRunnable task) {
		    ReentrantLock runLock = this.runLock;

		    // Holding the run lock keeps interruptIfIdle away while the task runs
		    runLock.lock();
		    try {
		        /*
		         * Don't start running anything once shutdownNow has been called. A controlled
		         * shutdown still drains the current queue.
		         */
		        if (runState == STATE_STOPPING) {
		            // The task just taken is dropped. Once shutdownNow runs, no new task starts
		            // even if it was already pulled from the queue.
		            return;
		        }

		        // clear any interrupt received while we were grabbing the task
		        Thread.interrupted();
		        try {
		            task.run();
		        } catch (Throwable ex) {
		            // A failing task is logged, then still counted and passed to processed().
		            // Otherwise its key would stay busy and block every later task with that key.
		            debugLog.fine("Task failed", ex);
		        }

		        completedTaskCount.getAndIncrement();
		        // Called only after run() returns, so the next task with the same key starts after
		        // this one has finished.
		        workQueue.processed(task);
		    } finally {
		        runLock.unlock();
		    }
		}

		/**
		 * Keep grabbing tasks off the queue until our thread count is too high or
		 * no more tasks on the queue
		 */
		public void run() {
			try {
				for (SequencedRunnable task = getTask();
					task != null;
					task = getTask()) {
					runTask(task);
				}
			} finally {
				// In finally so pool size and termination are kept correct even if the loop
				// throws.
				workerDone(this);
			}
		}
	}

	/**
	 * Executes the given command at some time in the future.
	 *
	 * @param command the SequencedRunnable that will be run
	 * @throws RejectedExecutionException if the pool is not running or adding the task is interrupted
	 * @throws NullPointerException if command is null
	 */
	public void execute(SequencedRunnable command) {
		if (command == null) {
			throw new NullPointerException();
		}

		if (runState != STATE_RUNNING) {
			throw new RejectedExecutionException("Thread Pool not running");
		}

		/*
		 * If the thread count fell to zero (or a low number can't be work on), reestablish
		 * sufficient workers to help with base set of work
		 */
		addThreadsIfRequired();

		// blocks while the queue is full
		try {
			// The thread target above used the queue size before this task was added. With
			// threshold 100, adding the 101st task still targets the core size; the next execute
			// targets highPoolSize.
			workQueue.put(command);
		} catch (InterruptedException ex) {
			throw new RejectedExecutionException("Operation interrupted", ex);
		}
	}


	/**
	 * Executes the given command at some time in the future, without a sequence key.
	 *
	 * @param command the Runnable that will be run
	 * @throws RejectedExecutionException if the pool is not running or adding the task is interrupted
	 */
	public void execute(final Runnable command) {
		// A null key is never recorded as busy, so these tasks are never held back and may run
		// alongside any other task.
		execute(new SequencedRunnable() {
			public void run() {
				command.run();
			}
			public String getSequenceKey() {
				return null;
			}
		});
	}


	/**
	 * @throws SecurityException {@inheritDoc}
	 */
	public void shutdown() {
		final ReentrantLock mainLock = this.mainLock;
		mainLock.lock();
		try {
			// Stop accepting jobs; threads terminate when they no longer find work to do
			if (workers.size() > 0) {
				// Only affect change on that state if we're in the initial running state
				int state = runState;
				// A later shutdown() does not undo STATE_STOPPING.
				if (state == STATE_RUNNING) {
					runState = STATE_SHUTTINGDOWN;
				}

				for (Worker w : workers) {
					// Wakes idle workers so they see STATE_SHUTTINGDOWN and start draining. Busy
					// workers see it at their next getTask.
					w.interruptIfIdle();
				}
			} else {
				runState = STATE_TERMINATED;

				// No workers left to notice the shutdown, so finish it now
				termination.signalAll();
			}
		} finally {
			mainLock.unlock();
		}
	}

	/**
	 * Stops all workers and returns the tasks still queued
	 *
	 * @return list of tasks
	 */
	public List<Runnable> shutdownNow() {
		ReentrantLock mainLock = this.mainLock;
		mainLock.lock();
		try {
			if (workers.size() > 0) {
				int state = runState;
				if (state != STATE_TERMINATED) {
					// Overrides a controlled shutdown in progress. Workers stop taking tasks and
					// the queue is not drained.
					runState = STATE_STOPPING;
				}

				// Interrupt the worker threads; they won't start another task once stopping
				for (Worker w : workers) {
					w.interruptNow();
				}
			} else {
				runState = STATE_TERMINATED;
				
				// No workers left to notice the shutdown, so finish it now
				termination.signalAll();
			}
		} finally {
			mainLock.unlock();
		}

		// The snapshot is taken after mainLock is released; the queue uses its own lock.
		// Arrays.asList returns a fixed-size list.
		List<Runnable> leftTasksList = Arrays.asList(workQueue.toArray(new Runnable[0]));
		workQueue.clear();
		return leftTasksList;
	}

	/**
	 * @return boolean value
	 */
	public boolean isShutdown() {
		// True in every state after running, including while queued work is still being drained.
		return runState != STATE_RUNNING;
	}

	/**
	 * @return boolean value
	 */
	public boolean isTerminated() {
		return runState == STATE_TERMINATED;
	}

	/**
	 * @return boolean value
	 */
	public boolean awaitTermination(long timeout, TimeUnit unit)
	throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		final ReentrantLock mainLock = this.mainLock;
		mainLock.lock();
		try {
			for (;;) {
				if (runState == STATE_TERMINATED) {
					return true;
				}
				if (nanos <= 0) {
					return false;
				}
				// awaitNanos returns the time left, so spurious wakeups and rechecks still keep
				// the total wait within timeout.
				nanos = termination.awaitNanos(nanos);
			}
		} finally {
			mainLock.unlock();
		}
	}

	protected void finalize() {
		shutdown();
	}

	/**
	 * Default thread factory class to wrap normal implementation
	 *
	 */
	private static class DefaultDaemonThreadFactory implements ThreadFactory {
		private ThreadFactory tf = Executors.defaultThreadFactory();
		public Thread newThread(Runnable r) {
			Thread thread = tf.newThread(r);
			// daemon threads so the pool does not keep the JVM alive
			thread.setDaemon(true);
			return thread;
		}
	}

	/**
	 * @return The number of jobs in our work queue.  Note that there is no guarantee that
	 * any working threads are currently working this job though, so it can be somewhat of a random number
	 */
	public int getCurrentQueueSize() {
		return workQueue.size();
	}

	/**
	 * @return size of pool
	 */

	public int getPoolSize()         {
		// poolSize maintained exclusively in the mainLock, no need for protection
		return poolSize;
	}

	/**
	 * Count the threads in the pool currently running a task. The value may be stale as soon
	 * as it is returned.
	 *
	 * @return number of threads working
	 */


	public int getActiveCount() {
		final ReentrantLock mainLock = this.mainLock;
		mainLock.lock();
		try {
			int n = 0;
			for (Worker w : workers) {
				if (w.isActive()) {
					++n;
				}
			}

			return n;
		} finally {
			mainLock.unlock();
		}
	}

	/**
	 * @return Largest size of pool since the construction of this instance
	 */


	public int getLargestPoolSize() {
		// largestPoolSize maintained exclusively in the mainLock, no need for protection
		return largestPoolSize;
	}

	/**
	 * @return Number of SequencedRunnable object we've processed since the construction of this instance
	 */


	public long getCompletedTaskCount() {
		return completedTaskCount.get();
	}
	
	/**
	 * @return theoretical highest number of SequencedRunnable objects ever held in the queue
	 */

	public int getLargestQueueSize() {
		return workQueue.getLargestQueueSize();
	}
}
