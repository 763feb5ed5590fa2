/*
 * Runs submitted tasks on a bounded pool of daemon threads named after the manager. setConfig
 * values take effect only when start() builds the pool. Before start() or after stop(), execute()
 * logs a warning and drops the task. Stopping detaches the pool, lets queued work finish within a
 * timeout, then forces shutdown.
 */
package com.jaltatia.apas.lps.impl.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Internal threads manager for asynchronous event processing
 * 
 */
public final class LPSWorkManager implements Executor, ThreadFactory
{   
   private final static Logger LOG = Logger.getLogger(LPSWorkManager.class);

	private final static int DEFAULT_POOL_SIZE = 5;	
	private final static int DEFAULT_QUEUE_SIZE = 20000; 
	private final static long STOP_TIMEOUT = 2000;
	
	private	int taskMinCount = DEFAULT_POOL_SIZE;
	private int taskMaxCount = DEFAULT_POOL_SIZE;
	private int queueMaxSize = DEFAULT_QUEUE_SIZE;
	
	private final String threadName;
	private int threadNumber = 0;
	private ExecutorService executor = null;
	
	public LPSWorkManager(String name)
	{
		threadName = name + " - ";
	}
	
	public synchronized Thread newThread(Runnable r)
	{
		// The counter is bumped under the instance lock, so names such as "name - 0" and "name -
		// 1" stay unique.
		Thread th = new Thread(r, threadName + threadNumber++);
		th.setDaemon(true);
		return th;
	}
	
	public synchronized void execute(Runnable runnable)
	{
		LOG.debug("execute " + runnable);
		
		if (executor == null)
		{
			LOG.warn("Manager is not started. IGNORING...");
			return;
		}
		
		executor.execute(runnable);
	}
	
	public synchronized void setConfig(int minPoolSize, int maxPoolSize, int queueSize)
	{
		taskMinCount = minPoolSize;
		taskMaxCount = maxPoolSize;
		queueMaxSize = queueSize;
	}
	
	public synchronized void start()
	{
		LOG.debug("creating new ThreadPool");
		// Threads above the core size are created only once the queue is full. When both the queue
		// and the maximum threads are busy, the submitting thread runs the task itself. Idle extra
		// threads end after one second, and the defaults give five threads with a queue of 20000
		// tasks.
		executor = new ThreadPoolExecutor(taskMinCount, taskMaxCount, 1, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(queueMaxSize), this, new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	public void stop()
	{
		finishExecutingAndWait(STOP_TIMEOUT);
	}
    
    public boolean finishExecutingAndWait(final long timeout)
    {    	
    	LOG.debug("finishExecutingAndWait");

    	// copy the executor reference;
    	ExecutorService copy;
    	synchronized (this)
    	{
    		if (executor == null)
    		{
    			return true;
    		}

    		copy = executor;
    		// Clearing the field under the lock makes new execute calls drop their tasks. The wait
    		// below happens outside the lock, so it blocks none of them.
    		executor = null;
    	}
        copy.shutdown();
        try
        {
            if (copy.awaitTermination(timeout, TimeUnit.MILLISECONDS))
            {
                return true;
            }
            // On timeout, running tasks are interrupted and queued ones discarded, and the result
            // is still true; only an interrupted wait returns false.
            copy.shutdownNow();
            return true;
        }
        catch (InterruptedException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("InterruptedException in LPSWorkManager: " + e.getMessage());
            }
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
