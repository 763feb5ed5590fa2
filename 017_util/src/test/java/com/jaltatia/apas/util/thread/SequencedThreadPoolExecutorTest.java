/*
 * Tests an executor that runs tasks sharing a sequence key one at a time in submission order,
 * while tasks with other keys run alongside. A latch holds the first task of a key so later tasks
 * queue behind it. Pool threads record which bodies ran in a synchronized list. JUnit makes a new
 * instance for each test, so each test gets its own pool, which tearDown stops.
 */
package com.jaltatia.apas.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class SequencedThreadPoolExecutorTest {

    private final SequencedThreadPoolExecutor pool =
            new SequencedThreadPoolExecutor(10, 3, 100, 3, 1000, "test", "test");
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() {
        pool.shutdownNow();
    }

    /**
     * Wraps a body with its sequence key; the key may be null.
     */
    private static SequencedRunnable task(final String key, final Runnable body) {
        return new SequencedRunnable() {
            public void run() {
                body.run();
            }

            public String getSequenceKey() {
                return key;
            }
        };
    }

    private Runnable record(final String name) {
        return () -> ran.add(name);
    }

    /**
     * Waits at most 5 seconds so a latch that is never released cannot hold a worker forever. An
     * interrupt is re-asserted on the thread rather than swallowed.
     */
    private static Runnable await(final CountDownLatch latch) {
        return () -> {
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
    }

    @Test
    public void sameKeyRunsInOrderWhileOtherKeysRunAlongside() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch otherKeyDone = new CountDownLatch(1);
        // The first A task blocks on release, so A2 and A3 must wait behind it. B finishing while
        // A is held shows that another key runs alongside, and the empty list shows A2 and A3 have
        // not started.
        pool.execute(task("A", await(release)));
        pool.execute(task("A", record("A2")));
        pool.execute(task("A", record("A3")));
        pool.execute(task("B", otherKeyDone::countDown));

        assertTrue(otherKeyDone.await(2, TimeUnit.SECONDS));
        assertEquals(0, ran.size());
        release.countDown();
        // shutdown still lets A2 and A3 run; awaitTermination makes sure both have finished before
        // their order is checked.
        pool.shutdown();
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS));
        assertEquals(List.of("A2", "A3"), ran);
    }

    @Test
    public void failingTaskDoesNotBlockItsKey() throws Exception {
        CountDownLatch next = new CountDownLatch(1);
        // The exception from this task must not keep the next task with key A from running.
        pool.execute(task("A", () -> {
            throw new IllegalStateException("boom");
        }));
        pool.execute(task("A", next::countDown));
        assertTrue(next.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void shutdownDrainsQueueAndRejectsNewTasks() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        pool.execute(task("A", await(release)));
        pool.execute(task("A", record("A2")));
        pool.execute(task(null, record("N")));
        pool.shutdown();
        try {
            // Rejected even though tasks queued before the shutdown have not run yet.
            pool.execute(record("late"));
            throw new AssertionError("task accepted after shutdown");
        } catch (RejectedExecutionException expected) {
        }
        release.countDown();
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS));
        assertTrue(pool.isTerminated());
        // Both queued tasks run after the shutdown: A2 once its key is released, and the task with
        // no key.
        assertEquals(2, ran.size());
        assertTrue(ran.contains("A2") && ran.contains("N"));
    }

    @Test
    public void shutdownNowReturnsQueuedTasksWithoutRunningThem() throws Exception {
        AtomicInteger interrupted = new AtomicInteger();
        CountDownLatch started = new CountDownLatch(1);
        pool.execute(task("A", () -> {
            started.countDown();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                interrupted.incrementAndGet();
            }
        }));
        // Waiting until the first task sleeps makes A2 and A3 queue behind it.
        assertTrue(started.await(2, TimeUnit.SECONDS));
        pool.execute(task("A", record("A2")));
        pool.execute(task("A", record("A3")));

        // a worker woken by the interrupt may already hold A2; it does not run it either
        int left = pool.shutdownNow().size();
        assertTrue("left " + left, left == 1 || left == 2);
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS));
        // The interrupt from shutdownNow ends the 5-second sleep exactly once, which lets the pool
        // terminate within 2 seconds.
        assertEquals(1, interrupted.get());
        assertEquals(0, ran.size());
    }
}
