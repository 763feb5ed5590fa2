/*
 * Checks that list subscribers hear about replicated database changes. The path runs from the
 * SymmetricDS plug-in, through a replica server on a free local port and a ReplicatorComponentImpl
 * connected to it, to ListStorageFactory and its ListStorage. setUp loads the list data and starts
 * the server, the replicator client and the factory, but not the replicator's connection. Each
 * test starts that itself, so rows written before it count only once the replica becomes active.
 * Every Recorder writes what it hears into the shared calls queue as a string, which the
 * assertions read in order. tearDown stops everything in the reverse order of starting.
 */
package com.jaltatia.apas.localdb;

import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.fw.lw.SimpleConfigManager;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.replica.ReplicatorConfig;
import com.jaltatia.apas.replica.component.ReplicatorComponentImpl;
import com.jaltatia.apas.replica.filter.SymmetricFilterImpl;
import com.jaltatia.apas.replica.filter.SymmetricHostExample;
import com.jaltatia.apas.replica.filter.SymmetricHostExample.Batch;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImpl;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImplTest;

import java.util.concurrent.BlockingQueue;

import org.jumpmind.symmetric.model.IncomingBatchHistory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReplicationListMonitorTest {

    /**
     * Key column names given for every table a batch names.
     */
    private static final String[] ID = {"id"};
    /**
     * Column order of the cscontactlistmember rows a batch carries: insert values follow it, so
     * "105", "6", null, "10", "1" is member 105, person 6, no contact, list 10, presence flag 1.
     */
    private static final String[] MEMBER = {"id", "cspersonid", "cscontactid", "cscontactlistid", "ispresencebuddy"};

    private final JdbcTemplate db = SymmetricHostExample.localDatabase();
    private SymmetricFilterImpl filter;

    /** SymmetricDS loads the batch: the listeners have it before the commit, the rows are written, then it commits. */
    private void load(Batch batch, String... rows) {
        // One history object serves both callbacks, so the plug-in sees the completion and the
        // commit of the same batch.
        IncomingBatchHistory history = new IncomingBatchHistory(batch);
        filter.batchComplete(batch, history);
        // The database changes only here, between the pre-commit and the commit callbacks.
        // Listeners are told of the changes on the commit, after the rows are already written. The
        // SQL must match the events in the batch, because the plug-in is handed the events and the
        // database gets the SQL separately.
        db.batchUpdate(rows);
        filter.batchCommitted(batch, history);
    }

    private JDBCWrapper jdbc;
    private RemoteReplicaImpl replica;
    private ReplicatorComponentImpl replicator;
    private ListStorageFactory factory;
    /**
     * Shared by all the recorders of a test. Its toString gives the bracketed, comma-separated
     * form the assertions compare, and Lists.next takes one entry at a time.
     */
    private final BlockingQueue<String> calls = Lists.queue();

    @Before
    public void setUp() throws Exception {
        jdbc = Lists.load();
        filter = SymmetricHostExample.plugIn();
        // The replica server and the replicator's config must agree on this port, so it is read
        // once and given to both.
        int port = RemoteReplicaImplTest.freePort();
        replica = new RemoteReplicaImpl(filter);
        replica.setRegPort(port);
        // With no processing delay, batch events are sent on as soon as they arrive, which keeps
        // the waits in Lists.next short.
        replica.setProcessingDelay(0);
        replica.start();
        ReplicatorConfig config = new ReplicatorConfig();
        config.setRegHost("127.0.0.1");
        config.setRegPort(port);
        SimpleConfigManager configs = new SimpleConfigManager();
        configs.putConfig(config);
        replicator = new ReplicatorComponentImpl(configs);
        factory = new ListStorageFactory(jdbc, replicator);
        // The factory starts before the replicator connects, so at this point the replica is not
        // yet active for it.
        factory.start();
    }

    @After
    public void tearDown() {
        // Stops in the reverse order of setUp, so the factory lets go of the replicator before it
        // shuts down and the server stops last.
        factory.stop();
        replicator.shutdown();
        replica.stop();
        jdbc.close();
    }

    @Test
    public void replicatedChangesReachTheListenersAfterTheCommit() throws Exception {
        UserDB alice = factory.getUserByName("alice");
        ListStorage storage = factory.getListStorage(alice);
        ListDB buddies = factory.getDefaultList(alice);
        // A null list means the user's default list. Both subscribers receive the same members,
        // which shows that the list from getDefaultList is the one alice currently has as default.
        // Each subscribe reports the list's current members at once as "+[...]".
        storage.subscribe(buddies, new Lists.Recorder("buddies", calls));
        storage.subscribe(null, new Lists.Recorder("default", calls));
        Lists.Recorder gone = new Lists.Recorder("gone", calls);
        storage.subscribe(buddies, gone);
        // Unsubscribing reports the members again as removed ("-[bob, carol]") to the listener
        // that leaves.
        storage.unsubscribe(buddies, gone);
        assertEquals("[buddies +[bob, carol], default +[bob, carol], gone +[bob, carol], gone -[bob, carol]]",
                calls.toString());
        calls.clear();

        // changed while no replica was active: the replica becoming active refreshes the lists
        db.update("INSERT INTO cscontactlistmember (id, cspersonid, cscontactlistid) VALUES (104, 4, 10)");
        // Connecting makes the replica active, and the lists are re-read. The member row inserted
        // above, while nothing listened, comes out as +[dave] for each subscriber.
        replicator.startup();
        assertEquals("buddies +[dave]", Lists.next(calls));
        assertEquals("default +[dave]", Lists.next(calls));

        // a batch rolled back leaves nothing behind for the next commit
        Batch dropped = new Batch(1).table("csuser", ID, SymmetricHostExample.USER_COLUMNS)
                .update(filter, new String[] {"1", "alice", "0", null, "12"}, "1");
        // Batch 1 reaches the pre-commit stage with alice's default list set to 12, then rolls
        // back. No later call may show list 12.
        filter.batchComplete(dropped, new IncomingBatchHistory(dropped));
        dropped.rollback(filter);
        // The next batch reuses id 1. Deleting member 100 and inserting 105 into list 10 yields
        // -[bob] then +[frank] for each subscriber of that list.
        load(new Batch(1).table("cscontactlistmember", ID, MEMBER).delete(filter, "100")
                .insert(filter, "105", "6", null, "10", "1"),
                "DELETE FROM cscontactlistmember WHERE id = 100",
                "INSERT INTO cscontactlistmember (id, cspersonid, cscontactlistid) VALUES (105, 6, 10)");
        // Only the default subscriber follows the switch to list 11. It loses list 10's members
        // (-[frank]) and gains list 11's (+[bob]). The buddies subscriber stays on list 10.
        load(new Batch(2).table("csuser", ID, SymmetricHostExample.USER_COLUMNS)
                .update(filter, new String[] {"1", "alice", "0", null, "11"}, "1"),
                "UPDATE csuser SET defaultcontactlistid = 11 WHERE id = 1");
        // Deleting list 10 ends the buddies subscription with "x Deleted". Deleting the user ends
        // the default subscription with "x User deleted".
        load(new Batch(3).table("cscontactlist", ID, "id", "name").delete(filter, "10")
                .table("csuser", ID, SymmetricHostExample.USER_COLUMNS).delete(filter, "1"),
                "DELETE FROM cscontactlist WHERE id = 10", "DELETE FROM csuser WHERE id = 1");
        assertEquals("[buddies -[bob], buddies +[frank], default -[bob], default +[frank],"
                + " default -[frank], default +[bob],"
                + " buddies x Deleted, default x User deleted]", calls.toString());
    }

    @Test
    public void theReplicaBecomingActiveDropsADefaultListThatIsGone() throws Exception {
        UserDB alice = factory.getUserByName("alice");
        // This subscription queues "+[bob, carol]" at once, so the first entry read below comes
        // from subscribing, not from the startup.
        factory.getListStorage(alice).subscribe(null, new Lists.Recorder("default", calls));
        db.update("UPDATE csuser SET defaultcontactlistid = NULL WHERE id = 1");
        // The default list was cleared while no replica was active. On startup the refresh reports
        // its old members as removed.
        replicator.startup();
        assertEquals("default +[bob, carol]", Lists.next(calls));
        assertEquals("default -[bob, carol]", Lists.next(calls));
    }
}
