/*
 * Exercises watchers' subscriptions to alice, and one-off presence queries, through the LPS
 * against a fixture server. Setup gives three watchers that differ only in the access state of
 * their relationship to alice: bob has none, carol BLOCK and dave CONFIRM. alice then publishes a
 * phone tuple and an im tuple, and setup waits until both are composed. The server and LPS are
 * class-wide, so the publications and relationship changes made by one test are seen by the tests
 * that run after it.
 */
package com.jaltatia.apas.lps.impl.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.LpsFixture.Recorder;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse.ResultCode;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Subscription.Status;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.space.DirectedPresenceDocumentEntry;
import com.jaltatia.presence.dataobject.space.PresenceRequestEntry;
import com.jaltatia.presence.dataobject.space.PublicationEventEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;

public class PresenceConsumerImplTest {

    private static LpsFixture server;
    private static LpsProvider lps;
    private static PresenceSupplier alice;

    @BeforeClass
    public static void start() throws Exception {
        server = new LpsFixture().user("101", "alice").user("102", "bob").user("103", "carol").user("104", "dave");
        server.relationship("102", "101", 500L, null);
        // The last argument is the access state the relationship carries;
        // thePresentitysAuthorizationDecides later overwrites dave's state to drive his
        // subscription.
        server.relationship("103", "101", 501L, "BLOCK");
        server.relationship("104", "101", 502L, "CONFIRM");
        lps = server.startLps();
        alice = lps.getUser("alice").getPresenceSupplier();
        publish("on-the-phone");
        // Waiting for two composed tuples means every test starts with both the phone tuple and
        // the im tuple present.
        server.composedTuples("101", 2);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void publish(String phoneActivity) throws Exception {
        // Each publication carries the same two tuples with a 60-second expiry; only the phone
        // tuple's activity changes, and im stays available.
        alice.publish(LpsFixture.pidf("pres:alice@lps.example", "phone", "Phone", phoneActivity, "im", "Im", "available"), 60);
    }

    private static Date inAMinute() {
        return new Date(System.currentTimeMillis() + 60000);
    }

    /**
     * Every subscription made here is to alice; only the watcher, the level and the recorder vary.
     */
    private Subscription subscribe(String watcher, Level level, Recorder to) throws Exception {
        Subscription s = lps.getUser(watcher).getPresenceConsumer().createSubscription(lps.getUser("alice"), level, to);
        s.subscribe(inAMinute());
        return s;
    }

    @Test
    public void subscriptionDeliversDocumentsAsTheLevelAllows() throws Exception {
        Recorder bob = new Recorder();
        // The CLASS(Phone) level lets through the phone tuple but filters out the im tuple. The
        // first document delivered is alice's current presence, prefixed with her name.
        Subscription s = subscribe("bob", lps.getLevelFactory().constructLevel("CLASS(Phone)"), bob);
        String current = bob.next();
        assertTrue(current, current.startsWith("alice <presence") && current.contains("tuple id=\"phone\""));
        assertFalse(current, current.contains("tuple id=\"im\""));
        assertEquals(Status.SUBSCRIBED, s.getStatus());

        // Republishing with the activity busy notifies bob again, still filtered to the phone
        // tuple.
        publish("busy");
        String next = bob.next("busy");
        assertFalse(next, next.contains("tuple id=\"im\""));

        // Widening a live subscription to ALL delivers a new document with the im tuple, built on
        // the latest publication (busy).
        s.setLevel(Level.ALL);
        assertTrue(bob.next("tuple id=\"im\"").contains("busy"));
        assertTrue(s.getPresence().contains("tuple id=\"im\""));

        // Renewing to 200 ms ahead makes the subscription expire. EXPIRED appears among the next
        // three statuses, and unsubscribe then returns false because nothing is active any more.
        s.renew(new Date(System.currentTimeMillis() + 200));
        assertTrue(Recorder.drain(bob.statuses, 3).contains(Status.EXPIRED));
        assertFalse(s.unsubscribe());

        // After expiry the same watcher can subscribe afresh and receives the current document.
        Subscription again = subscribe("bob", Level.ALL, bob);
        assertNotNull(bob.next("busy"));
        assertTrue(again.unsubscribe());
        assertEquals(Status.UNSUBSCRIBED, again.getStatus());
    }

    @Test
    public void thePresentitysAuthorizationDecides() throws Exception {
        Recorder carol = new Recorder();
        Recorder dave = new Recorder();
        subscribe("carol", Level.ALL, carol);
        Subscription pending = subscribe("dave", Level.ALL, dave);
        assertEquals(Arrays.asList(Status.PENDING, Status.BLOCKED), Recorder.drain(carol.statuses, 2));
        // dave's CONFIRM relationship leaves his subscription pending until the relationship
        // changes.
        assertEquals(Status.PENDING, dave.statuses.poll(5, TimeUnit.SECONDS));

        // alice publishes from her newest User and confirms dave, then blocks him: the server changes the
        // relationship in the space (which leaves her and her publications be)
        User alice = lps.getUser("alice");
        // This publication carries only a phone tuple set to away; it is what dave receives once
        // allowed.
        alice.getPresenceSupplier().publish(LpsFixture.pidf("pres:alice@lps.example", "phone", "Phone", "away"), 60);
        // Rewriting dave's relationship as ALLOW turns the pending subscription into SUBSCRIBED
        // and delivers alice's document to him.
        server.relationship("104", "101", 502L, "ALLOW");
        assertNotNull(dave.next("tuple id=\"phone\""));
        assertEquals(Status.SUBSCRIBED, pending.getStatus());
        // Rewriting the relationship as BLOCK ends the active subscription, reported as SUBSCRIBED
        // followed by BLOCKED.
        server.relationship("104", "101", 502L, "BLOCK");
        assertEquals(Arrays.asList(Status.SUBSCRIBED, Status.BLOCKED), Recorder.drain(dave.statuses, 2));
        assertEquals(2, server.space().readMultiple(new PublicationEventEntry(null, "101")).length);
        assertEquals("alice", alice.getName());
        assertTrue(carol.documents.isEmpty());
    }

    @Test
    public void presenceOfSeveralUsersAtOnce() throws Exception {
        List<User> users = Arrays.asList(lps.getUser("alice"), lps.getUser("dave"));
        // getPresence answers one response per user, in the order the users are given. dave has
        // published nothing, so his answer is OK with a document that contains unknown.
        List<PresenceResponse> got = lps.getUser("bob").getPresenceConsumer().getPresence(users, Level.ALL);
        assertEquals(ResultCode.OK, got.get(0).getResultCode());
        assertTrue(got.get(0).getPresenceDocument().contains("entity=\"pres:alice@lps.example\""));
        assertEquals(ResultCode.OK, got.get(1).getResultCode());
        assertTrue(got.get(1).getPresenceDocument().contains("unknown"));

        List<User> alone = Collections.singletonList(lps.getUser("alice"));
        got = lps.getUser("carol").getPresenceConsumer().getPresence(alone, Level.ALL);
        // carol's blocked relationship makes the one-off query answer ACCESS_BLOCKED rather than a
        // document.
        assertEquals(ResultCode.ACCESS_BLOCKED, got.get(0).getResultCode());
    }

    @Test
    public void presentityOfAnotherDomain() throws Exception {
        // Records every PresenceRequestEntry written to the space as "type watcher presentity",
        // which shows what the LPS asks of the other domain.
        final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        SpaceDataEventListener<PresenceRequestEntry> listener = (r, space, tx, event) ->
                requests.add(r.getType() + " " + r.getWatcherId() + " " + r.getPresentityId());
        SimpleNotifyEventListenerContainer requestsSeen = new SimpleNotifyContainerConfigurer(server.space())
                .template(new PresenceRequestEntry()).eventListener(listener).notifyWrite(true).notifyContainer();
        try {
            Recorder bob = new Recorder();
            // A user outside the LPS's domain: subscribing writes a GET_SUBSCRIBE request that
            // carries bob's id 102 and the external handle.
            Subscription s = lps.getUser("bob").getPresenceConsumer()
                    .createSubscription(lps.getUser("erin@other.example"), Level.ALL, bob);
            s.subscribe(inAMinute());
            assertEquals("GET_SUBSCRIBE 102 erin@other.example", requests.poll(5, TimeUnit.SECONDS));

            // The test plays the other domain's part. It writes a directed document addressed to
            // watcher 102 under the external handle, with one tuple whose id is far and an
            // aggregate of away, and bob receives it prefixed with the handle.
            TupleEntry tuple = new TupleEntry();
            tuple.setXml("<tuple xmlns='urn:ietf:params:xml:ns:pidf' id='far'><status><basic>open</basic></status></tuple>");
            DirectedPresenceDocumentEntry directed = new DirectedPresenceDocumentEntry();
            directed.setWatcherUUID("102");
            directed.setExternalPresentityHandle("erin@other.example");
            directed.setTuples(Collections.singletonList(tuple));
            directed.setAggregatedPresence(ActivityType.RPID_AWAY);
            server.space().write(directed);
            String doc = bob.next("far");
            assertTrue(doc, doc.startsWith("erin@other.example ") && doc.contains("away"));

            // Unsubscribing from the external presentity writes an UNSUBSCRIBE request.
            s.unsubscribe();
            assertEquals("UNSUBSCRIBE 102 erin@other.example", requests.poll(5, TimeUnit.SECONDS));
        } finally {
            // Destroying the container in finally stops it listening on the shared space even when
            // an assertion fails.
            requestsSeen.destroy();
        }
    }
}
