/*
 * Tests publishing presence through alice's suppliers against one fixture server shared by the
 * class. A Told listener turns each supplier callback into a string in a queue, so a test can wait
 * for the next outcome. The stored results are checked through the fixture's space: tuples are
 * read by entity tag, publication events by tag and user id, and composed tuples are counted per
 * user id. Each test publishes from its own source name.
 */
package com.jaltatia.apas.lps.impl.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.access.db.UserIDimpl;
import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.apas.lps.api.supplier.SupplierListener;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.presence.dataobject.space.PublicationEventEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PresencePublisherImplTest {

    private static LpsFixture server;
    private static LpsProvider lps;
    private static String handle;

    @BeforeClass
    public static void start() throws Exception {
        server = new LpsFixture().user("101", "alice").user("102", "carol");
        lps = server.startLps();
        handle = lps.toIpsID("alice");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** What a supplier's listener is told: "ok <entity tag> <seconds to expiry>", "error" or "expired". */
    private static class Told implements SupplierListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void publishedOK(String entityTag, Date expiration) {
            // Seconds to expiry are rounded, so a 60 second publish reported a few milliseconds
            // later still reads 60: 59.996 rounds to 60.
            events.add("ok " + entityTag + " " + Math.round((expiration.getTime() - System.currentTimeMillis()) / 1000.0));
        }

        public void publishError(Exception e) {
            events.add("error");
        }

        public void expired() {
            events.add("expired");
        }

        /**
         * Returns null if nothing arrives within five seconds, which makes the caller's assertion
         * fail.
         */
        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    private PresenceSupplier supplier(Object source, Told told) throws Exception {
        User alice = lps.getUser("alice");
        PresenceSupplier supplier = alice.getPresenceSupplier(source);
        // The listener is set before any publish, so the first callback reaches told.
        supplier.setPublisherListener(told);
        return supplier;
    }

    /**
     * Counts the stored tuples whose publication event id equals the given entity tag.
     */
    private int tuplesOf(String etag) {
        TupleEntry template = new TupleEntry();
        template.setPublicationEventId(etag);
        return server.space().readMultiple(template).length;
    }

    @Test
    public void publishPublishAgainAndRemove() throws Exception {
        Told told = new Told();
        PresenceSupplier supplier = supplier("softphone", told);
        // A PIDF with two tuples (phone and im) is expected to store two tuples under the returned
        // tag and to give user 101 two composed tuples.
        supplier.publish(LpsFixture.pidf(handle, "phone", "Phone", "on-the-phone", "im", "Im", "available"), 60);
        String[] ok = told.next().split(" ");
        assertEquals("ok", ok[0]);
        assertEquals("60", ok[2]);
        assertEquals(2, tuplesOf(ok[1]));
        assertNotNull(server.space().read(new PublicationEventEntry(ok[1], "101")));
        assertEquals(2, server.composedTuples("101", 2));

        // Republishing with one tuple must yield a new tag and a 30 second lifetime, delete the
        // old tag's tuples and leave one composed tuple.
        supplier.publish(LpsFixture.pidf(handle, "phone", "Phone", "available"), 30);
        String[] again = told.next().split(" ");
        assertNotEquals("a new entity tag", ok[1], again[1]);
        assertEquals("30", again[2]);
        assertEquals(0, tuplesOf(ok[1]));
        assertEquals(1, tuplesOf(again[1]));
        assertNotNull(server.space().read(new PublicationEventEntry(again[1], "101")));
        assertEquals(1, server.composedTuples("101", 1));

        // An empty body with zero lifetime withdraws the publication: only that some callback
        // arrives is checked, then the publication event and composed tuples must be gone.
        supplier.publish("", 0);
        assertNotNull(told.next());
        assertNull(server.space().read(new PublicationEventEntry(again[1], "101")));
        assertEquals(0, server.composedTuples("101", 0));
    }

    @Test
    public void listenerIsToldOfExpiryAndErrors() throws Exception {
        Told told = new Told();
        // A one second lifetime lets the expired callback arrive inside the five second poll.
        supplier("desk", told).publish(LpsFixture.pidf(handle, "desk", "Phone", "busy"), 1);
        assertTrue(told.next().startsWith("ok "));
        assertEquals("expired", told.next());

        Told failed = new Told();
        // A body that is not PIDF must be reported through publishError.
        supplier("broken", failed).publish("<not-pidf/>", 60);
        assertEquals("error", failed.next());
    }

    @Test
    public void aSupplierWhoseUserIsRenamedWithdrawsThePublicationOfTheFormerName() throws Exception {
        // The provider's concrete getUser(UserID) is used so the test holds the id object and can
        // rename it later.
        UserIDimpl id = UserIDimpl.getUser(101L, "alice");
        PresenceSupplier supplier = ((LPSProviderImpl) lps).getUser(id).getPresenceSupplier("laptop");
        supplier.publish(LpsFixture.pidf(handle, "laptop", "Im", "available"), 60);
        assertEquals(1, server.composedTuples("101", 1));

        // Renaming the held id to carol (102) means the next publish must land under 102 and
        // withdraw what was composed under 101.
        id.setName("carol");
        supplier.publish(LpsFixture.pidf(lps.toIpsID("carol"), "laptop", "Im", "away"), 60);
        assertEquals(1, server.composedTuples("102", 1));
        assertEquals(0, server.composedTuples("101", 0));
    }
}
