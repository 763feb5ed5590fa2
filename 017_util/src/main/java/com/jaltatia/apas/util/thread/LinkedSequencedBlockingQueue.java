package com.jaltatia.apas.util.thread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A blocking Queue that processes SequencedRunnable objects in sequence by key.
 * Tasks will only be handed out that do not have a sequence key in the current outstanding list.
 */
class LinkedSequencedBlockingQueue implements SequencedBlockingQueue {

    private int maxCapacity;
    private final List<SequencedRunnable> list = new LinkedList<SequencedRunnable>();
    /**
     * Keys of tasks handed out by poll/take and not yet passed to processed(). Null keys are never
     * added, so tasks with a null key are never held back.
     */
    private final Set<String> inProcess = new HashSet<String>();
    private final ReentrantLock queueLock = new ReentrantLock();
    private final Condition moreTasks = queueLock.newCondition();
    private final Condition notFull = queueLock.newCondition();

    /**
     * Written only under queueLock. Volatile so getLargestQueueSize can read it without taking the
     * lock.
     */
    private volatile int largestQueueSize;


    /**
     * Construct a LinkedSequencedBlockingQueue with the given capacity
     *
     * @param maxCapacity max capacity of the queue
     */
    public LinkedSequencedBlockingQueue(int maxCapacity) {
        if (maxCapacity <= 0) {
            throw new IllegalArgumentException();
        }
        this.maxCapacity = maxCapacity;
    }

    /**
     * Get the number of runnables in the list
     *
     * @return the queue size
     */
    public int size() {
        queueLock.lock();
        try {
            return list.size();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Set the maximum number of tasks held; put() blocks while the queue is full
     *
     * @param maxCapacity the new max capacity
     */
    public void setMaxCapacity(int maxCapacity) {
        if (maxCapacity <= 0) {
            throw new IllegalArgumentException();
        }

        queueLock.lock();
        try {
            // Only one waiting put is woken here. That put wakes the next one while room remains,
            // so the signals cascade.
            if (maxCapacity > this.maxCapacity ) {
                // we've grown, wake up one waiting add operation
                notFull.signal();
            }
            this.maxCapacity = maxCapacity;
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Add a task to list.
     */
    public void put(SequencedRunnable task) throws InterruptedException {
        if (task == null) {
            throw new NullPointerException();
        }

        queueLock.lockInterruptibly();
        try {
            /*
             * Need to block queue if 'list' has hit max capacity
             */
            try {
                // A while loop, not an if: a wakeup can be spurious, and capacity can be lowered
                // while a put waits.
                while (list.size() >= maxCapacity) {
                    notFull.await();
                }
            } catch (InterruptedException ie) {
                // cascade signal in case other Threads are waiting
                notFull.signal();
                throw ie;
            }

            list.add(task);
            if (list.size() > largestQueueSize) {
                largestQueueSize = list.size();
            }

            // Each put that leaves room wakes one more blocked put. That chain is what lets a
            // single signal in setMaxCapacity or clear release several producers.
            if (list.size() < maxCapacity) {
                // still room, wake up another waiting add operation
                notFull.signal();
            }

            // The new task may be eligible, so one taker is woken. That taker re-signals if more
            // tasks remain.
            moreTasks.signal();
        } finally {
            queueLock.unlock();
        }
    }


    /**
     * Return first entry in the list that has a sequence key not in the outstanding list. The return value will always
     * be non-null: if the queue is empty or we cannot return any non block queue elements, we will wait until we have
     * something to return.
     *
     * @return must be non-null
     * @throws InterruptedException thrown if interrupted while waiting for available task
     */
    public SequencedRunnable take() throws InterruptedException {
        // Long.MAX_VALUE ms saturates to Long.MAX_VALUE ns in toNanos, which poll treats as wait
        // forever. That is why take never returns null.
        return poll(Long.MAX_VALUE);
    }

    /**
     * Return first entry in the list that has a sequence key not in the oustanding list or null if we cannot return any
     * non block queue elements.
     *
     * @return first entry in the list
     */
    public SequencedRunnable poll() {
        try {
            // A timeout of 0 gives nanos == 0, so poll returns null as soon as nothing is
            // eligible. Only an interrupt while acquiring the lock can throw, and it is reported
            // as null.
            return poll(0);
        } catch (InterruptedException ie) {
            return null;
        }
    }


    /**
     * Return first entry in the list that has a sequence key not in the oustanding list or null if we cannot return any
     * non block queue elements, or timeoutMs msec has expired. If timeoutMs = 0 then we will do a non-blocking read.
     *
     * @param timeoutMs milliseconds to wait for element
     * @return first entry in the list
     * @throws InterruptedException thrown if interrupted while waiting for available task
     */
    public SequencedRunnable poll(long timeoutMs) throws InterruptedException {
        SequencedRunnable task = null;
        // For example, 250 ms becomes 250,000,000 ns. This is the budget the awaitNanos loop
        // counts down.
        long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);

        queueLock.lockInterruptibly();
        try {
            while (true) {
                task = tryExtractNextNeedsLock();
                if (task != null) {
                    String seqKey = task.getSequenceKey();
                    if (seqKey != null) {
                        // Marks the key busy. Later tasks with the same key stay in the list until
                        // processed() releases it.
                        inProcess.add(seqKey);
                    }

                    // If list has additional entries, then signal
                    int newSize = list.size();
                    // Each signal wakes one taker, so takers wake each other while tasks remain.
                    if (newSize > 0) {
                        moreTasks.signal();
                    }
                    // Size maxCapacity - 1 means this take moved the list from full to one below
                    // (capacity 10, now 9). Only then can a put be blocked waiting for room.
                    if (newSize == maxCapacity - 1) {
                        /*
                         * We've shrunk *below* capacity, only signal if we expect we're about to have other
                         * SequencedThreadPoolExecutor threads try to put an item on here
                         */
                        notFull.signal();
                    }
                    return task;
                }

                try {
                    if (nanos <= 0) {
                        // timeout has elapsed
                        return null;
                    }
                    if (nanos == Long.MAX_VALUE) {
                        /*
                         * We wait with 'await', because a timeout == MAX_VALUE corresponds to a policy that we
                         * will _never_ timeout
                         */
                        moreTasks.await();
                    } else {
                        // awaitNanos returns the time left, so spurious wakeups and rechecks still
                        // keep the total wait within timeoutMs.
                        nanos = moreTasks.awaitNanos(nanos);
                    }
                } catch (InterruptedException ie) {
                    // cascade signal in case other Threads are waiting
                    moreTasks.signal();
                    throw ie;
                }
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Assume we already have the queueLock
     *
     *  @return first SequencedRunnable from list whose key is not in process, or null if none available
     */
    private SequencedRunnable tryExtractNextNeedsLock() {
        // Busy-key tasks are skipped but keep their place. The first eligible task in insertion
        // order is returned, which keeps same-key tasks in submission order.
        if (list.size() == 0) {
            return null;
        } else {
            Iterator<SequencedRunnable> iter = list.iterator();
            while (iter.hasNext()) {
                SequencedRunnable task = iter.next();
                if (!inProcess.contains(task.getSequenceKey())) {
                    iter.remove();
                    return task;
                }
            }

            return null;
        }
    }

    /**
     * Remove SequencedRunnable from the outstanding list and signal anyone waiting for a
     * SequencedRunnable that there one is now available.
     *
     * @param task completed sequenced runnable
     */
    public void processed(SequencedRunnable task) {
        queueLock.lock();
        try {
            String seqKey = task.getSequenceKey();
            if (seqKey != null) {
                // Freeing the key makes the next same-key task eligible, so one taker is woken. A
                // null key was never recorded, so there is nothing to release.
                inProcess.remove(seqKey);

                // signal someone they can take()/poll() off the list again
                moreTasks.signal();
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Reset the list.
     */
    public void clear() {
        queueLock.lock();
        try {
            list.clear();

            // clear() leaves inProcess alone, so keys of running tasks stay busy until
            // processed(). One blocked put is woken and cascades to the rest.
            notFull.signal();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Little helper function for shutdownNow since we're just returning a {@link List}
     *
     * @param a array to return elements in
     * @return the array
     */
    public <T> T[] toArray(T[]a) {
        queueLock.lock();
        try {
            return list.toArray(a);
        } finally {
            queueLock.unlock();
        }
    }

    public int getLargestQueueSize() {
        return largestQueueSize;
    }
}
