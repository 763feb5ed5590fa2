/*
 * Checks that an expiration registered on the manager before start() is already reported active,
 * and that once started the manager tells the listener about it; the listener feeds a blocking
 * queue so the test thread can wait for the callback.
 */
package com.jaltatia.apas.lps.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExpirationManagerImplTest {

    @Test
    public void anExpirationSetBeforeTheStartIsKeptAndFiresOnceStarted() throws Exception {
        final BlockingQueue<String> expired = new LinkedBlockingQueue<String>();
        ExpirationManagerImpl<String> manager = new ExpirationManagerImpl<String>(new ExpirationListener<String>() {
            public void onExpiration(ExpirationEvent<String> e) {
                expired.add(e.getExpirationKey());
            }
        });
        manager.setExpiration("subscription", new Date(System.currentTimeMillis() + 100));
        assertTrue(manager.isActive("subscription"));

        manager.start();
        try {
            // poll waits at most five seconds, well past the 100 ms deadline, and returns null on
            // timeout, so a missing event fails this equality instead of hanging the test.
            assertEquals("subscription", expired.poll(5, TimeUnit.SECONDS));
        } finally {
            manager.stop();
        }
    }
}
