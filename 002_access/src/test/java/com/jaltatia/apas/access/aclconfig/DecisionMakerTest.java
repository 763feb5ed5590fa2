/*
 * Tests DecisionMaker on AclStorageDB over the RULES dataset. A TenancyDatabase and AclDB share
 * one JDBC wrapper with the domain converter. requestBatchAccess and requestAccess return the
 * granted AccessLevel at once. subscribeAccess answers through a DecisionCallback, which the
 * Decision class collects in a one-slot queue so the caller can wait up to five seconds. The
 * expected answers show the order the rules apply in, and the subscribe case reads the database
 * back to see which rows were set to PENDING.
 */
package com.jaltatia.apas.access.aclconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static com.jaltatia.apas.access.level.AccessLevel.EVERYTHING;
import static com.jaltatia.apas.access.level.AccessLevel.NOTHING;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.access.db.AclStoragePantherRmi;
import com.jaltatia.apas.access.db.UserIDimpl;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.Utils;
import com.jaltatia.apas.access.tenancy.TenancyDatabase;
import com.jaltatia.apas.dbfactory.DBFactoryComponent;
import com.jaltatia.apas.domainconverter.DomainConverterComponent;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Access decisions on the ACL storage over the local database, joined as AclStorageComponent joins it.
 */
public class DecisionMakerTest {

    // alice(1) is the presentity; dave(4) is of another tenant. Rules: alice's own for bob (Phone allowed,
    // Location to confirm, the rest blocked), enforced HIGH block for carol over her own allow, alice's default
    // (confirm all), the system default (allow all)
    static final String RULES = "<dataset>"
            + "<csuser id='1' loginname='alice' tenantid='7'/><csuser id='2' loginname='bob' tenantid='7'/>"
            + "<csuser id='3' loginname='carol' tenantid='7'/><csuser id='4' loginname='dave' tenantid='8'/>"
            + "<csuser id='5' loginname='eve' tenantid='7'/><csmultitenancystatus isenabled='true'/>"
            + "<cspresinfotype id='50' label='All' filter='ALL'/><cspresinfotype id='51' label='Phone' filter='CLASS(phone)'/>"
            + "<cspresinfotype id='52' label='Location' filter='CLASS(location)'/>"
            + "<cspresacrule id='101' discriminator='UE' cspresacpriority='HIGH' presentityid='1' watcherid='3'/>"
            + "<cspresacrule id='100' discriminator='U' presentityid='1' watcherid='2'/>"
            + "<cspresacrule id='102' discriminator='U' presentityid='1' watcherid='3'/>"
            + "<cspresacrule id='103' discriminator='UD' presentityid='1' watcherid='null'/>"
            + "<cspresacrule id='104' discriminator='SD' presentityid='null' watcherid='null'/>"
            + "<cspresinfotypeaccess id='200' cspresacruleid='100' cspresinfotypeid='50' cspresaccesstype='BLOCK'/>"
            + "<cspresinfotypeaccess id='201' cspresacruleid='100' cspresinfotypeid='51' cspresaccesstype='ALLOW'/>"
            + "<cspresinfotypeaccess id='202' cspresacruleid='100' cspresinfotypeid='52' cspresaccesstype='CONFIRM'/>"
            + "<cspresinfotypeaccess id='203' cspresacruleid='101' cspresinfotypeid='50' cspresaccesstype='BLOCK'/>"
            + "<cspresinfotypeaccess id='204' cspresacruleid='102' cspresinfotypeid='50' cspresaccesstype='ALLOW'/>"
            + "<cspresinfotypeaccess id='205' cspresacruleid='103' cspresinfotypeid='50' cspresaccesstype='CONFIRM'/>"
            + "<cspresinfotypeaccess id='206' cspresacruleid='104' cspresinfotypeid='50' cspresaccesstype='ALLOW'/>"
            + "</dataset>";

    private DBFactoryComponent db;
    private DomainConverterComponent converter;
    private JDBCWrapper jdbc;
    private AclStorageDB storage;
    private DecisionMaker decisions;

    /**
     * The ids and names match the csuser rows of RULES; eve, id 5, has no rule of her own at
     * first.
     */
    private final UserID alice = UserIDimpl.getUser(1, "alice");
    private final UserID bob = UserIDimpl.getUser(2, "bob");
    private final UserID carol = UserIDimpl.getUser(3, "carol");
    private final UserID dave = UserIDimpl.getUser(4, "dave");
    private final UserID eve = UserIDimpl.getUser(5, "eve");
    /**
     * Parsed from the same filter as the Phone info type, so it equals what a Phone ALLOW grants.
     */
    private final AccessLevel phone = level("CLASS(phone)");
    private static final AccessLevel ALL = EVERYTHING;

    /**
     * Wraps the checked exception of createFromString so that level can initialise fields.
     */
    static AccessLevel level(String definition) {
        try {
            return Utils.createFromString(definition);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Before
    public void start() throws Exception {
        // The data is reloaded before each case, so PENDING rows written by subscribe do not carry
        // over.
        DBTesterHelper.loadData(TestDB.tester(), RULES);
        db = TestDB.dbFactory();
        converter = new DomainConverterComponent(db);
        converter.startup();
        // One wrapper, shared by AclDB and the TenancyDatabase below and closed in stop.
        jdbc = db.create("com.jaltatia.presence.server", "AclStorage");
        PantherClientConfig upm = new PantherClientConfig();
        upm.setHost("127.0.0.1");
        upm.setLogin("upm-admin");
        upm.setPassword("secret");
        AclDB aclDB = new AclDB(jdbc, converter);
        storage = new AclStorageDB(new AclStoragePantherRmi(PantherAclClient.getInstance(upm), aclDB),
                aclDB, null);
        decisions = new DecisionMaker(storage, new TenancyDatabase(jdbc), converter);
    }

    @After
    public void stop() {
        // Closed in the reverse of the order the pieces were created in.
        jdbc.close();
        converter.shutdown();
        db.shutdown();
    }

    @Test
    public void decidesByTheRuleOrder() throws Exception {
        // bob: his rule; carol: the HIGH block; eve: alice's default; alice herself; dave: another tenant;
        // a watcher without a name
        assertArrayEquals(new AccessLevel[] { phone, NOTHING, NOTHING, ALL, NOTHING, NOTHING },
                decisions.requestBatchAccess(alice, new EntityID[] { bob, carol, eve, alice, dave,
                        UserIDimpl.getUser(9) }, ALL));
        // Phone and location are requested, but only phone comes back: the answer is limited to
        // what bob's rule allows.
        assertEquals(phone, decisions.requestAccess(alice, bob, level("CLASS(phone;location)")));
        // bob has no rules: the system default; tenancy is checked only with a tenancy database
        assertEquals(ALL, decisions.requestAccess(bob, alice, ALL));
        // Multitenancy is enabled in RULES, and dave is in tenant 8 while bob is in 7.
        assertEquals(NOTHING, decisions.requestAccess(bob, dave, ALL));
        // Without a tenancy database the same pair falls through to the system default, ALLOW.
        assertEquals(ALL, new DecisionMaker(storage, converter).requestAccess(bob, dave, ALL));
    }

    /**
     * Each callback adds one string. The queue holds one, so a second answer to the same Decision
     * would make add throw IllegalStateException.
     */
    static class Decision implements DecisionCallback {
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);
        public void block() { results.add("block"); }
        public void allow(AccessLevel level) { results.add("allow " + level); }
        public void createPending() { results.add("pending"); }
    }

    /**
     * The answer may arrive on another thread. poll waits up to five seconds and gives null if
     * none came, which then fails the comparison.
     */
    private String subscribe(UserID watcher, AccessLevel minimum) throws Exception {
        Decision decision = new Decision();
        decisions.subscribeAccess(alice, watcher, ALL, minimum, decision);
        return decision.results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void subscribeAllowsBlocksOrPends() throws Exception {
        // bob gets Phone at once, his Location is put to PENDING; with Location as minimum he waits
        assertEquals("allow CLASS(phone)", subscribe(bob, null));
        // Location is CONFIRM for bob, so requiring it as the minimum turns the answer into
        // pending.
        assertEquals("pending", subscribe(bob, level("CLASS(location)")));
        // The enforced block holds even when only phone is required.
        assertEquals("block", subscribe(carol, phone));
        // eve falls through to alice's CONFIRM default, so she is pending.
        assertEquals("pending", subscribe(eve, null));
        assertEquals("allow ALL", subscribe(alice, null));
        // dave is blocked for being in another tenant, as in requestAccess.
        assertEquals("block", subscribe(dave, null));
        // eve got a rule of her own, pending
        List<String> pending = new ArrayList<String>();
        // Reads through a plain JDBC connection to the same test database, apart from the storage,
        // so it sees what was written.
        try (Connection c = DriverManager.getConnection(TestDB.config().getDbUrl(),
                TestDB.config().getDbUserName(), TestDB.config().getDbPassword());
                ResultSet rs = c.createStatement().executeQuery("SELECT r.discriminator, r.watcherid, a.cspresinfotypeid "
                        + "FROM cspresacrule r JOIN cspresinfotypeaccess a ON a.cspresacruleid=r.id "
                        + "WHERE r.presentityid=1 AND a.cspresaccesstype='PENDING' ORDER BY r.watcherid")) {
            while (rs.next()) {
                pending.add(rs.getString(1) + " " + rs.getLong(2) + " " + rs.getLong(3));
            }
        }
        // "U 2 52": bob's Location access (info type 52) is now PENDING. "U 5 50": a new user rule
        // for eve with All pending. Rows are ordered by watcher id.
        assertEquals(Arrays.asList("U 2 52", "U 5 50"), pending);
    }
}
