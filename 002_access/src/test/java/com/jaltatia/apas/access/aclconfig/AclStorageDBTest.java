/*
 * Tests AclStorageDB over the test database loaded with AclStorageComponentTest.ACLS, with one
 * AclDB serving both the AclStoragePantherRmi writer and the storage's own reads. Each case
 * reloads the data in create, and stop shuts the storage before the database factory it draws
 * connections from. One case creates, updates and deletes a user's rule and checks that an update
 * from an out-of-date ACL object is refused. The other queues several findAcls calls from threads
 * before the storage is started, then checks each caller's answer from the batched lookup.
 */
package com.jaltatia.apas.access.aclconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.component.AclStorageComponentTest;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.access.db.AclStoragePantherRmi;
import com.jaltatia.apas.access.db.ContactIDimpl;
import com.jaltatia.apas.dbfactory.DBFactoryComponent;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AclStorageDBTest {

    private DBFactoryComponent db;
    private AclStorageDB acls;

    @Before
    public void create() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), AclStorageComponentTest.ACLS);
        db = TestDB.dbFactory();
        // A single AclDB is passed both to the writer and to AclStorageDB, so writes and reads go
        // to the same database.
        AclDB aclDb = new AclDB(db.create("com.jaltatia.presence.server", "AclStorage"));
        PantherClientConfig upm = new PantherClientConfig();
        upm.setHost("127.0.0.1");
        acls = new AclStorageDB(new AclStoragePantherRmi(PantherAclClient.getInstance(upm), aclDb), aclDb, null);
    }

    @After
    public void stop() {
        // The storage is stopped first, then the database factory it was built on.
        acls.stop();
        db.shutdown();
    }

    /** Named levels of the storage's info types to states: label, state, label, state ... */
    private Map<NamedAclLevel, AclLevelState> levels(Object... labelsAndStates) {
        // Levels are resolved by label through getLevelMap, so labels must be info types present
        // in ACLS ("All", "Location"). Arguments go in label, state pairs; an odd count makes the
        // read at i + 1 go past the end of the array.
        Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
        for (int i = 0; i < labelsAndStates.length; i += 2) {
            String label = (String) labelsAndStates[i];
            levels.put(new NamedAclLevel(label, acls.getLevelMap().get(label)), (AclLevelState) labelsAndStates[i + 1]);
        }
        return levels;
    }

    private static String states(PresenceACL acl) {
        // A TreeMap sorts by label, so the string does not depend on HashMap order, e.g.
        // "{All=ALLOW, Location=BLOCK}".
        Map<String, AclLevelState> states = new TreeMap<String, AclLevelState>();
        for (Map.Entry<NamedAclLevel, AclLevelState> e : acl.getLevels().entrySet()) {
            states.put(e.getKey().getLabel(), e.getValue());
        }
        return states.toString();
    }

    @Test
    public void createsUpdatesAndDeletesAUsersAclInUPM() throws Exception {
        // ACLS has no rule of alice's for dave, so the rule created here is the only MEDIUM rule
        // for that pair.
        UserID alice = acls.getUserByName("alice"), bob = acls.getUserByName("bob");
        UserID dave = acls.getUserByName("dave");
        acls.createUserAcl(alice, dave, levels("All", AclLevelState.ALLOW, "Location", AclLevelState.BLOCK));
        PresenceACL acl = acls.findAcl(alice, dave, RulePriority.MEDIUM);
        assertEquals("{All=ALLOW, Location=BLOCK}", states(acl));

        // The update replaces the level set rather than merging it: Location is gone afterwards.
        acls.updateUserAcl(acl, levels("All", AclLevelState.CONFIRM));
        assertEquals("{All=CONFIRM}", states(acls.findAcl(alice, dave, RulePriority.MEDIUM)));
        try {
            // acl still holds what was read before the first update, so a second update through it
            // is refused. Only the message prefix is checked.
            acls.updateUserAcl(acl, levels("All", AclLevelState.BLOCK));
            fail("stale version");
        } catch (AclStorageException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Invalid result: [UPM_1003 - "));
        }
        // A fresh find gets the current rule to delete, since acl is out of date.
        acls.deleteUserAcl(acls.findAcl(alice, dave, RulePriority.MEDIUM));
        assertNull(acls.findAcl(alice, dave, RulePriority.MEDIUM));

        // a user default, and a rule for one of the user's contacts
        acls.createUserAcl(bob, null, levels("Location", AclLevelState.PENDING));
        assertEquals("{Location=PENDING}", states(acls.findAcl(bob, null, RulePriority.MEDIUM)));
        // Contact 10, "Reception", belongs to bob in ACLS; the rule takes the contact as its
        // watcher.
        ContactIDimpl reception = new ContactIDimpl(10, "Reception", bob);
        acls.createUserAcl(bob, reception, levels("All", AclLevelState.CONFIRM));
        assertEquals("{All=CONFIRM}", states(acls.findAcl(bob, reception, RulePriority.MEDIUM)));
    }

    @Test
    public void findAclsLooksUpTheRulesOfSeveralPresentitiesAtOnce() throws Exception {
        final UserID alice = acls.getUserByName("alice"), bob = acls.getUserByName("bob");
        final UserID carol = acls.getUserByName("carol");
        // Three threads let the three calls block at the same time.
        ExecutorService callers = Executors.newFixedThreadPool(3);
        List<Future<PresenceACL[]>> results = new ArrayList<Future<PresenceACL[]>>();
        results.add(callers.submit(() -> acls.findAcls(alice, bob)));
        results.add(callers.submit(() -> acls.findAcls(alice, carol)));
        results.add(callers.submit(() -> acls.findAcls(bob, alice)));
        // the three queries wait in the queue, then go to the database as one batch
        Thread.sleep(300);
        acls.start(null);
        // findAcls returns an array indexed by RulePriority ordinal.
        int medium = RulePriority.MEDIUM.ordinal();
        // Per ACLS, alice's rule for bob is ALLOW and her rule for carol is BLOCK.
        assertEquals("{All=ALLOW}", states(results.get(0).get()[medium]));
        assertEquals("{All=BLOCK}", states(results.get(1).get()[medium]));
        // bob has no rules at all, so the whole array is null rather than an array of nulls.
        assertNull(results.get(2).get());
        callers.shutdown();
        // alone, a query goes by itself: the system-wide rules, the system default of low priority
        assertEquals("{All=ALLOW}", states(acls.findAcls(null, null)[RulePriority.LOW.ordinal()]));
    }
}
