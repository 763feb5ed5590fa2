package com.jaltatia.apas.util.thread;

/**
 *  A blocking Queue that processes SequencedRunnable objects in sequence by key.
 *  Tasks will only be handed out that do not have a sequence key in the current outsdanding list.
 */
interface SequencedBlockingQueue {

    /**
     * Add a task to the list
     *
     * @param task has getSequenceKey() referring to sequence set
     * @throws InterruptedException thrown if interrupted while waiting for available capacity in the queue
     */
    public void put(SequencedRunnable task) throws InterruptedException;

    /**
     * Return first entry in the list that has a sequence key not in the oustanding list. The return value will always
     * be non-null: if the queue is empty or we cannot return any non block queue elements, we will wait until we have
     * something to return.
     *
     * @return must be non-null
     * @throws InterruptedException thrown if interrupted while waiting for available task
     */
    public SequencedRunnable take() throws InterruptedException;


    /**
     * Return first entry in the list that has a sequence key not in the outstanding list or null if we cannot return
     * any non block queue elements. This is a non-blocking read.
     *
     * @return first entry in the list or null if we cannot return any non block queue elements
     */
    public SequencedRunnable poll();


    /**
     * Return first entry in the list that has a sequence key not in the oustanding list or null if we cannot return any
     * non block queue elements, or timeoutMs msec has expired. If timeoutMs = 0 then we will do a non-blocking read.
     *
     * @param timeoutMs milliseconds to wait for element
     * @return first entry in the list or null if we cannot return any non block queue elements
     * @throws InterruptedException thrown if interrupted while waiting for available task
     */
    public SequencedRunnable poll(long timeoutMs) throws InterruptedException;

    /**
     * Remove SequencedRunnable from the outstanding list and signal anyone waiting for a SequencedRunnable that there
     * one is now available.
     *
     * @param task completed sequenced runnable
     */
    public void processed(SequencedRunnable task);

    /**
     * Get the total number of SequencedRunnable tasks in the queue.
     *
     * @return the queue size
     */
    public int size();


    /**
     * Reset the list.
     */
    public void clear();


    /**
     * Little helper function for shutdownNow since we're just returning a {@link List}
     *
     * @param a array to return elements in
     * @return the array
     */
    public <T> T[] toArray(T[]a);


    /**
     * Set the maximum number of tasks held; put() blocks while the queue is full
     *
     * @param maxCapacity the new max capacity
     */
    public void setMaxCapacity(int maxCapacity);


    /**
     * @return highest number of jobs in the queue at any one point in time
     */
    public int getLargestQueueSize();

}
