/*
 * Tests bob's subscription to his "buddies" list against one fixture server shared by every test
 * in the class. Relationships written to and taken from the fixture's space are expected to reach
 * bob's Recorder as added or removed members, with presence documents and status changes
 * following. Alice publishes presence in setup, before bob subscribes, so her presence is due
 * right after the initial membership arrives.
 */
package com.jaltatia.apas.lps.impl.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.LpsFixture.Recorder;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.Subscription.Status;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListSubscriptionImplTest {

    private static LpsFixture server;
    private static LpsProvider lps;

    @BeforeClass
    public static void start() throws Exception {
        // Erin (105) is a user with no relationship yet, so she can be added to the list partway
        // through the test.
        server = new LpsFixture().user("101", "alice").user("102", "bob").user("103", "carol").user("105", "erin");
        // Bob (102) watches alice (101) and carol (103) in contact list 500, which is the list the
        // subscription is expected to cover.
        server.relationship("102", "101", 500L, null);
        server.relationship("102", "103", 500L, null);
        lps = server.startLps();
        // Only alice publishes, so only her presence is checked after subscribing; the 60 is the
        // publication lifetime in seconds.
        lps.getUser("alice").getPresenceSupplier().publish(LpsFixture.pidf("pres:alice@lps.example", "im", "Im", "away"), 60);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void membersPresenceAndChangesOfTheList() throws Exception {
        Recorder bob = new Recorder();
        ListSubscription list = lps.getUser("bob").getPresenceConsumer().createListSubscription("buddies", Level.ALL, bob);
        list.subscribe(new Date(System.currentTimeMillis() + 60000));
        // The two initial members may arrive in either order, so both are drained and compared as
        // sets.
        assertEquals(new HashSet<String>(Arrays.asList("alice", "carol")), new HashSet<String>(Recorder.drain(bob.added, 2)));
        assertNotNull(bob.next("alice <presence"));
        assertEquals(2, list.getListSubscriptions().size());
        assertEquals(Status.SUBSCRIBED, list.getSubscription(lps.getUser("alice")).getStatus());

        // A relationship written to the same list 500 during the subscription is expected to
        // arrive as an addition, followed by erin's presence document.
        PresenceRelationshipEntry erin = server.relationship("102", "105", 500L, null);
        assertEquals("erin", bob.added.poll(5, TimeUnit.SECONDS));
        assertTrue(bob.next("erin <presence").contains("entity=\"pres:erin@lps.example\""));

        // Taking the entry out of the space removes erin, and the member count drops back to the
        // original two.
        server.space().take(erin);
        assertEquals("erin", bob.removed.poll(5, TimeUnit.SECONDS));
        assertEquals(2, list.getListSubscriptions().size());

        // An external presentity on another domain has no local user; the test expects its
        // subscription to go through PENDING and then SUBSCRIBED.
        PresenceRelationshipEntry far = new PresenceRelationshipEntry();
        far.setId("w102_pfar");
        far.setWatcherId("102");
        far.setPresentityId("dave@far.example");
        far.setContactListId(500L);
        far.setIsExternalPresentity(true);
        // Statuses recorded for the earlier members are cleared so the drain below sees only the
        // external member's two statuses.
        bob.statuses.clear();
        server.space().write(far);
        assertEquals("dave@far.example", bob.added.poll(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(Status.PENDING, Status.SUBSCRIBED), Recorder.drain(bob.statuses, 2));
        server.space().take(far);
        assertEquals("dave@far.example", bob.removed.poll(5, TimeUnit.SECONDS));

        // Unsubscribing must succeed and leave the list itself UNSUBSCRIBED.
        assertTrue(list.unsubscribe());
        assertEquals(Status.UNSUBSCRIBED, list.getStatus());
    }
}
