/*
 * Checks the list storage factory's lookups of users and lists in the Lists test data, the
 * subscribe and unsubscribe cycle of a list storage, and which lookups must fail.
 */
package com.jaltatia.apas.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;

import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class ListStorageFactoryTest {

    @Test
    public void givesUsersListsAndTheContentOfASubscribedList() throws Exception {
        JDBCWrapper jdbc = Lists.load();
        ListStorageFactory factory = new ListStorageFactory(jdbc, null);
        factory.start();
        try {
            // "Alice" finds alice, so user names are matched without regard to case.
            UserDB alice = factory.getUserByName("Alice");
            assertEquals(1, alice.getId());
            ListDB buddies = factory.getDefaultList(alice);
            assertEquals("buddies(10)", buddies.toString());
            assertEquals(11, factory.getListByName("work", alice).getId());

            BlockingQueue<String> calls = Lists.queue();
            ListStorage storage = factory.getListStorage(alice);
            Lists.Recorder listener = new Lists.Recorder("buddies", calls);
            // Subscribing reports the list's current members at once; erin is deleted and dave is
            // not a buddy, so only bob and carol appear.
            assertTrue(storage.subscribe(buddies, listener));
            assertEquals("[buddies +[bob, carol]]", calls.toString());
            assertTrue(storage.unsubscribe(buddies, listener));
            // A second unsubscribe of the same listener returns false and reports nothing more.
            assertFalse(storage.unsubscribe(buddies, listener));
            assertEquals("[buddies +[bob, carol], buddies -[bob, carol]]", calls.toString());
        } finally {
            factory.stop();
            jdbc.close();
        }
    }

    @Test
    public void seesOnlyItsOwnAndPublicListsAndNoDeletedUser() throws Exception {
        JDBCWrapper jdbc = Lists.load();
        // No start call here, so these lookups must work on a factory that was never started.
        ListStorageFactory factory = new ListStorageFactory(jdbc, null);
        try {
            UserDB alice = factory.getUserByName("alice");
            assertEquals(13, factory.getListByName("team", alice).getId());
            // team is public though owned by bob. secret is bob's private list, erin is deleted
            // and bob has no default list, so each of these lookups throws. DataNotFoundException
            // must be unchecked to be thrown from a Runnable.
            for (Runnable lookUp : new Runnable[] {() -> factory.getListByName("secret", alice),
                    () -> factory.getUserByName("erin"), () -> factory.getDefaultList(factory.getUserByName("bob"))}) {
                try {
                    lookUp.run();
                    fail("found");
                } catch (DataNotFoundException expected) {
                }
            }
        } finally {
            jdbc.close();
        }
    }
}
