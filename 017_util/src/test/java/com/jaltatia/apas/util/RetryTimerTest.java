/*
 * Pins the delays RetryTimer hands out in milliseconds. It covers growth every nth call, the cap,
 * reset, immediate retry and the randomization limits. Each test cancels its timer at the end.
 */
package com.jaltatia.apas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RetryTimerTest {

    @Test
    public void multipliesEveryNthRetryAndHoldsAtMaximum() {
        // Traced: 1000, 1000, then doubling on the 3rd and 6th calls gives 2000 three times and
        // then 4000, after which the cap of 4000 holds.
        RetryTimer timer = new RetryTimer(1, 4, 3, 2);
        int[] expected = {1000, 1000, 2000, 2000, 2000, 4000};
        for (int delay : expected) {
            assertEquals(delay, timer.calc());
        }
        // isLastTime is false right after the delay first reaches the cap and true after a later
        // call returns the cap again.
        assertFalse(timer.isLastTime());
        assertEquals(4000, timer.calc());
        assertTrue(timer.isLastTime());

        // reset restarts the sequence at the first delay and clears the last-time state.
        timer.reset();
        assertEquals(1000, timer.calc());
        assertFalse(timer.isLastTime());
        timer.cancel();
    }

    @Test
    public void defaultPatternDoublesEverySecondRetryUpToFiveMinutes() {
        RetryTimer timer = new RetryTimer();
        // Doubling every 2nd call gives 30000, 60000, 120000, 240000, then 480000 capped to 300000
        // on the 8th call; the 9th call returns the cap again, so isLastTime is true.
        int[] expected = {30000, 60000, 60000, 120000, 120000, 240000, 240000, 300000, 300000};
        for (int delay : expected) {
            assertEquals(delay, timer.calc());
        }
        assertTrue(timer.isLastTime());
        timer.cancel();
    }

    @Test
    public void retryImmediatelySchedulesAtOnceWithoutAdvancingPattern() throws Exception {
        RetryTimer timer = new RetryTimer(60, 300);
        final CountDownLatch ran = new CountDownLatch(1);
        timer.setRetryImmediately(true);
        timer.scheduleRetry(new TimerTask() {
            public void run() {
                ran.countDown();
            }
        });
        // The task runs within the 2-second wait instead of after the 60-second first delay.
        assertTrue(ran.await(2, TimeUnit.SECONDS));

        timer.setRetryImmediately(false);
        // After the immediate run, calc still returns the first delay, so that run did not use up
        // a step.
        assertEquals(60000, timer.calc());
        timer.cancel();
    }

    @Test
    public void randomizationDepthIsClampedToZeroAndHundredPercent() {
        // A depth of -5 acts as 0, so every delay is exactly 2000. A depth of 150 acts as 100, so
        // delays stay strictly between 0 and 4000.
        RetryTimer exact = new RetryTimer(2, 2, 2, 2, -5);
        RetryTimer random = new RetryTimer(2, 2, 2, 2, 150);
        for (int i = 0; i < 200; i++) {
            assertEquals(2000, exact.calc());
            int delay = random.calc();
            assertTrue("delay " + delay, delay > 0 && delay < 4000);
        }
        exact.cancel();
        random.cancel();
    }
}
