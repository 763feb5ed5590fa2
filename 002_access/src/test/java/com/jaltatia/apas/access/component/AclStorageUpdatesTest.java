/*
 * Checks that ACL storage, running in a component server subscribed to a replica server, tells its
 * listener about replicated rule and user changes and rereads privacy lists afterwards. Each test
 * starts a RemoteReplicaImpl over the SymmetricDS filter on a free port and starts the component
 * server against that port. It then registers a listener that turns every callback into one string
 * on a queue. Batches reach the filter in the order the replication host uses: complete, then the
 * SQL writes on the local database, then committed or rolled back. Assertions take queued messages
 * one at a time, so each test sees its notifications in the order they were sent.
 */
package com.jaltatia.apas.access.component;

import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.AccessUpdateDetails;
import com.jaltatia.apas.access.api.AccessUpdateListener;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.fw.lw.ComponentServer;
import com.jaltatia.apas.replica.filter.SymmetricFilterImpl;
import com.jaltatia.apas.replica.filter.SymmetricHostExample;
import com.jaltatia.apas.replica.filter.SymmetricHostExample.Batch;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImpl;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImplTest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jumpmind.symmetric.model.IncomingBatchHistory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AclStorageUpdatesTest {

    /**
     * Key column and cspresacrule column names handed to Batch.table; ID is reused as the key
     * column for every table below.
     */
    private static final String[] ID = {"id"};
    private static final String[] RULE = {"id", "version", "discriminator", "cspresacpriority", "presentityid",
            "watcherid", "externalwatcheruri"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SymmetricFilterImpl filter;
    private RemoteReplicaImpl replica;
    private ComponentServer server;
    private AclStorage acls;
    /** What the ACL storage tells its listener. */
    private final LinkedBlockingQueue<String> updates = new LinkedBlockingQueue<String>();

    /** The replica server (SymmetricDS's side), the start subscribed to it, a listener of its ACL storage. */
    @Before
    public void start() throws Exception {
        // The free port is shared by the replica and the component server, so the server
        // subscribes to this replica and not to another.
        int port = RemoteReplicaImplTest.freePort();
        filter = SymmetricHostExample.plugIn();
        replica = new RemoteReplicaImpl(filter);
        replica.setRegPort(port);
        replica.setProcessingDelay(0);
        replica.start();
        // The component server runs against the same port, so its ACL storage receives this
        // filter's batches.
        server = AclStorageComponentTest.start(folder, port);
        acls = server.getInjector().getInstance(AclStorage.class);
        acls.addListener(new AccessUpdateListener() {
            public void onUpdate(AccessUpdateDetails details) {
                // Each update becomes "TYPE presentity watcher". A user delete has no watcher, so
                // it prints the literal "null", as the user-delete test expects.
                updates.add(details.getType() + " " + details.getPresentityID().getName() + " "
                        + (details.getWatcherID() == null ? null : details.getWatcherID().getName()));
            }

            public void onNoMoreUpdates() {
                updates.add("no more updates");
            }

            public void onUpdatesAvailable() {
                updates.add("updates available");
            }
        });
        // Subscribing alone produces "updates available". Taking it here leaves each test's first
        // next() for its own change.
        assertEquals("updates available", next());
    }

    @After
    public void stop() {
        // The component server is stopped first, then the replica it subscribed to.
        server.shutdown();
        replica.stop();
    }

    private String next() throws InterruptedException {
        // poll gives up after 8 seconds and returns null, so a missing notification fails the
        // assertEquals instead of blocking the test.
        return updates.poll(8, TimeUnit.SECONDS);
    }

    /** The batch as SymmetricDS loads it: complete, written (the statements), committed. */
    private void load(Batch batch, String... writes) {
        IncomingBatchHistory history = new IncomingBatchHistory(batch);
        // batchComplete runs before the writes, so the filter can still read a row that a
        // following DELETE removes; the deleted-rule check in the first test depends on this
        // order.
        filter.batchComplete(batch, history);
        for (String write : writes) {
            SymmetricHostExample.localDatabase().update(write);
        }
        // Commit comes after the writes, so a reread triggered by the notification finds the rows
        // already in the local database.
        filter.batchCommitted(batch, history);
    }

    @Test
    public void tellsItsListenersOfReplicatedRulesAndReadsTheNewList() throws Exception {
        // Before the batch, user 1's list has no entry for user 4.
        assertEquals(null, acls.getPrivacyList("alice@xmpp.example").findItem("dave@xmpp.example"));
        // Rule 104 (presentity 1, watcher 4) and its CONFIRM access row are sent both as
        // replicated rows and as the matching local inserts.
        load(new Batch(1).table("cspresacrule", ID, RULE).insert(filter, "104", "0", "U", null, "1", "4", null)
                .table("cspresinfotypeaccess", ID, "id", "cspresacruleid", "cspresinfotypeid", "cspresaccesstype",
                        "version").insert(filter, "204", "104", "50", "CONFIRM", "0"),
                "INSERT INTO cspresacrule (id, discriminator, presentityid, watcherid) VALUES (104, 'U', 1, 4)",
                "INSERT INTO cspresinfotypeaccess VALUES (204, 104, 50, 'CONFIRM', 0)");
        assertEquals("CREATE alice dave", next());
        // The privacy list is read again and now carries the CONFIRM type from access row 204.
        assertEquals(PrivacyList.ACL.CONFIRM, acls.getPrivacyList("alice@xmpp.example")
                .findItem("dave@xmpp.example").acl);

        // a deleted rule is read from the database before the delete is written
        load(new Batch(2).table("cspresacrule", ID, RULE).delete(filter, "102"),
                "DELETE FROM cspresacrule WHERE id=102");
        // Rule 102 comes from the preloaded data; its presentity and watcher names are still known
        // because they are read before the DELETE runs.
        assertEquals("DELETE alice bob", next());
        assertEquals(null, acls.getPrivacyList("alice@xmpp.example").findItem("bob@xmpp.example"));
    }

    @Test
    public void aDeletedRuleLeavesItsPresentityInThePrivacyListsOfOthers() throws Exception {
        // Written directly, with no batch, so no notification is queued; the assertion below shows
        // the list read still finds the new rule.
        SymmetricHostExample.localDatabase().update(
                "INSERT INTO cspresacrule (id, discriminator, presentityid, watcherid) VALUES (106, 'U', 2, 1)");
        SymmetricHostExample.localDatabase().update("INSERT INTO cspresinfotypeaccess VALUES (206, 106, 50, 'ALLOW', 0)");
        assertEquals(PrivacyList.ACL.ALLOW, acls.getPrivacyList("bob@xmpp.example").findItem("alice@xmpp.example").acl);
        load(new Batch(1).table("cspresacrule", ID, RULE).delete(filter, "103"),
                "DELETE FROM cspresacrule WHERE id=103");
        assertEquals("DELETE alice carol", next());
        // Rule 103 had user 1 as presentity, yet user 2's entry for user 1 (rule 106) survives the
        // delete.
        assertEquals(PrivacyList.ACL.ALLOW, acls.getPrivacyList("bob@xmpp.example").findItem("alice@xmpp.example").acl);
    }

    @Test
    public void aDeletedUserLeavesThePrivacyListsOfOthers() throws Exception {
        assertEquals(PrivacyList.ACL.ALLOW, acls.getPrivacyList("alice@xmpp.example").findItem("bob@xmpp.example").acl);
        // Deleting user 2 from csuser produces one DELETE message with no watcher and removes user
        // 2 from user 1's list.
        load(new Batch(1).table("csuser", ID, SymmetricHostExample.USER_COLUMNS).delete(filter, "2"),
                "DELETE FROM csuser WHERE id=2");
        assertEquals("DELETE bob null", next());
        assertEquals(null, acls.getPrivacyList("alice@xmpp.example").findItem("bob@xmpp.example"));
    }

    @Test
    public void aRolledBackUserDeleteIsNotToldWithTheNextBatch() throws Exception {
        Batch rolledBack = new Batch(1).table("csuser", ID, SymmetricHostExample.USER_COLUMNS).delete(filter, "2");
        IncomingBatchHistory history = new IncomingBatchHistory(rolledBack);
        // Completed and rolled back without any writes, so the delete of user 2 never reaches the
        // database.
        filter.batchComplete(rolledBack, history);
        filter.batchRolledback(rolledBack, history);
        load(new Batch(2).table("cspresacrule", ID, RULE).delete(filter, "103"),
                "DELETE FROM cspresacrule WHERE id=103");
        assertEquals("DELETE alice carol", next());
        // After the second batch's single message, nothing else arrives within a second, so the
        // rolled-back delete is never reported.
        assertEquals(null, updates.poll(1, TimeUnit.SECONDS));
    }
}
