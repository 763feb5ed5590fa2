/*
 * Tests the replica server end to end over RMI. It starts the server on a free registry port and
 * finds its remote interface through a real registry. It then subscribes a locally exported
 * listener and drives the plug-in callbacks directly, checking which calls reach the listener. The
 * expected calls show that only csuser events are forwarded and that a batch with no matching
 * event is not passed on at all. Stopping the server must unbind its registered name.
 */
package com.jaltatia.apas.replica.rmi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jaltatia.apas.replica.RowEvent;
import com.jaltatia.apas.replica.filter.SymmetricFilterImpl;
import com.jaltatia.apas.replica.rmi.RemoteBatchListener;
import com.jaltatia.apas.replica.rmi.RemoteReplica;

import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RemoteReplicaImplTest {

    /**
     * Binding port 0 lets the operating system pick a free port; the socket is closed before
     * returning, so the number is only free at that moment.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds an insert event whose column and value arrays all hold "id" and the given value. The
     * expected text is built from fresh events, so the assertion relies on RowEvent.toString
     * printing events with equal arguments alike.
     */
    static RowEvent row(String table, String id) {
        return new RowEvent(table, RowEvent.Type.INSERT, new String[] {id}, new String[] {id},
                new String[] {"id"}, new String[] {"id"}, null);
    }

    /** A listener in another place: it gets the events over RMI. */
    static class Recorder implements RemoteBatchListener {
        /**
         * Filled on RMI threads, so every callback and the test's read of the list synchronize on
         * the recorder.
         */
        final List<String> calls = new ArrayList<String>();

        public synchronized void onBatchPreCommit(long id, List<RowEvent> events) {
            calls.add("pre " + id + " " + events);
        }

        public synchronized void onBatchPostCommit(long id) {
            calls.add("post " + id);
        }

        public synchronized void onBatchRollBack(long id) {
            calls.add("rollback " + id);
        }

        public synchronized void replicaActive(boolean valid) {
            calls.add("active " + valid);
        }
    }

    @Test
    public void passesEachBatchToTheSubscribedRemoteListeners() throws Exception {
        int port = freePort();
        RemoteReplicaImpl replica = new RemoteReplicaImpl(new SymmetricFilterImpl());
        replica.setRegPort(port);
        replica.setProcessingDelay(0);
        replica.start();
        Registry registry = LocateRegistry.getRegistry("127.0.0.1", port);
        Recorder recorder = new Recorder();
        // Exported on an anonymous port, so the replica calls the recorder through a stub, as it
        // would call a listener in another process.
        RemoteBatchListener stub = (RemoteBatchListener) UnicastRemoteObject.exportObject(recorder, 0);
        try {
            RemoteReplica remote = (RemoteReplica) registry.lookup(RemoteReplica.REGISTERED_NAME);
            // Subscribes for the csuser table only; the cscontact events sent below must not reach
            // the listener.
            remote.addBatchListener(stub, new String[] {"csuser"}, new String[] {"csuser"});
            // the plug-in's side
            replica.replicaActive(true);
            List<RowEvent> events = Arrays.asList(row("csuser", "1"), row("cscontact", "2"));
            replica.onBatchPreCommit(1, events);
            replica.onBatchPostCommit(1, events);
            replica.onBatchPreCommit(2, events);
            replica.onBatchRollBack(2);
            // Batch 3 holds only a cscontact event, so neither its pre-commit nor its post-commit
            // may appear in the expected calls.
            replica.onBatchPreCommit(3, Arrays.asList(row("cscontact", "3")));
            replica.onBatchPostCommit(3, events);
            // The test does not wait, so the assertion holds only if the replica delivers each
            // call before its method returns.
            synchronized (recorder) {
                assertEquals("[active true, pre 1 [" + row("csuser", "1") + "], post 1, pre 2 ["
                        + row("csuser", "1") + "], rollback 2]", recorder.calls.toString());
            }
            assertEquals(true, remote.isInitialLoadComplete());
        } finally {
            // Unexporting with force true releases the recorder even if a remote call is still in
            // progress.
            replica.stop();
            UnicastRemoteObject.unexportObject(recorder, true);
        }
        // This lookup must reach a registry that still answers after stop and find the name gone.
        try {
            registry.lookup(RemoteReplica.REGISTERED_NAME);
            fail("unbound at stop");
        } catch (NotBoundException expected) {
        }
    }
}
