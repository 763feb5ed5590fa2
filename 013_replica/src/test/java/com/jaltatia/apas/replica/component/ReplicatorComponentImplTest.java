/*
 * Checks that ReplicatorComponentImpl, connected over RMI to a replica server on a free port,
 * gives each listener only its own table's rows. Listeners hear pre-commit with the rows, then
 * post-commit with the count. They are told when the replica becomes active or inactive, and the
 * component connects again after the server restarts. Recorder turns every callback into a string
 * on a blocking queue. next waits for the next string, so the test follows callbacks arriving on
 * other threads in order.
 */
package com.jaltatia.apas.replica.component;

import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.fw.lw.SimpleConfigManager;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.ReplicatorConfig;
import com.jaltatia.apas.replica.RowEvent;
import com.jaltatia.apas.replica.filter.SymmetricFilterImpl;
import com.jaltatia.apas.replica.filter.SymmetricHostExample;
import com.jaltatia.apas.replica.filter.SymmetricHostExample.Batch;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImpl;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImplTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ReplicatorComponentImplTest {

    private static final String[] ID = {"id"};

    /** A server component's listener: what it is told, in order. */
    static class Recorder implements DBBatchListener {
        /**
         * A blocking queue, because callbacks arrive on the component's threads while the test
         * thread waits in next.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        public void onBatchPreCommit(long id, List<RowEvent> events) {
            List<String> rows = new ArrayList<String>();
            for (RowEvent e : events) {
                // Each row is recorded as table, type and first key, for example "csuser INSERT
                // 3".
                rows.add(e.getTable() + " " + e.getType() + " " + e.getKeys()[0]);
            }
            calls.add("pre " + id + " " + rows);
        }

        public void onBatchPostCommit(long id, List<RowEvent> events) {
            calls.add("post " + id + " " + events.size());
        }

        public void onBatchRollBack(long id) {
            calls.add("rollback " + id);
        }

        public void replicaActive(boolean active) {
            calls.add("active " + active);
        }

        String next() throws InterruptedException {
            // Returns null after 8 s with nothing queued, and the assertion then shows null.
            return calls.poll(8, TimeUnit.SECONDS);
        }
    }

    @Test
    public void handsTheEventsToItsListenersByTableAndConnectsAgainAfterAStop() throws Exception {
        int port = RemoteReplicaImplTest.freePort();
        SymmetricFilterImpl filter = SymmetricHostExample.plugIn();
        RemoteReplicaImpl replica = new RemoteReplicaImpl(filter);
        replica.setRegPort(port);
        replica.setProcessingDelay(0);
        replica.start();
        ReplicatorConfig config = new ReplicatorConfig();
        config.setRegHost("127.0.0.1");
        config.setRegPort(port);
        SimpleConfigManager configs = new SimpleConfigManager();
        configs.putConfig(config);
        ReplicatorComponentImpl component = new ReplicatorComponentImpl(configs);
        Recorder users = new Recorder(), lists = new Recorder();
        // users is added before startup and lists after. Both still get "active true", so a
        // listener added to a running component is told the current state.
        component.addBatchListener(users, "csuser");
        component.startup();
        component.addBatchListener(lists, "cscontactlist");
        try {
            assertEquals("active true", users.next());
            assertEquals("active true", lists.next());
            // One batch with rows of two tables: each recorder gets only its table's row, under
            // the same batch id 1, with a count of 1.
            new Batch(1).table("csuser", ID, SymmetricHostExample.USER_COLUMNS).insert(filter, "3", "carol", "0", null, null)
                    .table("cscontactlist", ID, "id", "name").insert(filter, "5", "friends").commit(filter);
            assertEquals("pre 1 [csuser INSERT 3]", users.next());
            assertEquals("post 1 1", users.next());
            assertEquals("pre 1 [cscontactlist INSERT 5]", lists.next());
            assertEquals("post 1 1", lists.next());

            // Restarting the server is reported as "active false" and then, once connected again,
            // "active true". Only users is read from here on.
            replica.stop();
            replica.start();
            assertEquals("active false", users.next());
            assertEquals("active true", users.next());
            new Batch(2).table("csuser", ID, SymmetricHostExample.USER_COLUMNS).insert(filter, "4", "dave", "0", null, null)
                    .commit(filter);
            assertEquals("pre 2 [csuser INSERT 4]", users.next());
            assertEquals("post 2 1", users.next());
        } finally {
            // Both sides are stopped even when an assertion fails.
            component.shutdown();
            replica.stop();
        }
    }
}
