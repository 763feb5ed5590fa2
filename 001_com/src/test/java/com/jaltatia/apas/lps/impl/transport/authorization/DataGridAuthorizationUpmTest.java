/*
 * Checks the operations on watcher and default rules that write to the UPM database, which holds
 * the dataset in UPM before each test. Before each test the dataset is loaded, bob's BLOCK
 * relationship to alice is written to the grid, and the LPS is started. rules() reads back the
 * rules the database holds after each call. Updates and deletes take a UpmRule built from the ACL
 * the database returns; an authorization read from the data grid is refused.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import static com.jaltatia.apas.lps.LpsFixture.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.dbfactory.DBFactoryComponent;
import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.api.Authorization.LevelState;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.UserImpl;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The deprecated create, update and delete of watcher and default rules, which go to UPM (its stand-in). */
public class DataGridAuthorizationUpmTest {

    /** alice (1) and bob (2) in UPM, carol (3) in the data grid only; the info type All. */
    private static final String UPM = "<dataset><csuser id='1' loginname='alice' isdeleted='false'/>"
            + "<csuser id='2' loginname='bob' isdeleted='false'/><cspresacrule/><cspresinfotypeaccess/>"
            + "<cspresinfotype id='50' label='All' filter='ALL' version='0'/></dataset>";

    private final LpsFixture fixture = new LpsFixture().user("1", "alice").user("2", "bob").user("3", "carol");
    private User alice;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    /**
     * Records "type watcher" for each change alice is told of.
     */
    private final AuthorizationListChangeListener changes = (a, type) -> heard.add(type + " " + a.getWatcherId().getName());

    @Before
    public void start() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), UPM);
        fixture.relationship("2", "1", null, "BLOCK");
        alice = fixture.startLps().getUser("alice@lps.example");
    }

    @After
    public void stop() throws Exception {
        if (alice != null) { // the LPS keeps listeners from one start to the next
            alice.removeAuthorizationListChangeListener(changes);
        }
        fixture.stop();
    }

    /**
     * Maps the first named level the factory's collection yields to the given state, as a
     * one-entry map.
     */
    private Map<NamedLevel, LevelState> all(LevelState state) throws Exception {
        NamedLevel all = LpsProvider.getLpsProvider().getLevelFactory().getNamedLevels().iterator().next();
        return Collections.singletonMap(all, state);
    }

    /** UPM's rules: discriminator, presentity, watcher, access, sorted. */
    private static String rules() throws Exception {
        DBConfig db = TestDB.config();
        List<String> rules = new ArrayList<String>();
        // Joins each rule to its access entries, so a rule yields one row per access;
        // try-with-resources closes the result set and then the connection.
        try (Connection c = DriverManager.getConnection(db.getDbUrl(), db.getDbUserName(), db.getDbPassword());
                ResultSet rs = c.createStatement().executeQuery("SELECT r.discriminator, r.presentityid, r.watcherid,"
                        + " a.cspresaccesstype FROM cspresacrule r JOIN cspresinfotypeaccess a ON a.cspresacruleid = r.id")) {
            while (rs.next()) {
                // Row form: discriminator, presentity id, watcher id, access, e.g. "U 1 2 ALLOW".
                // A default rule has no watcher, so it prints null.
                rules.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
            }
        }
        Collections.sort(rules);
        return String.join(", ", rules);
    }

    /** A rule as UPM holds it (id, version, accesses), which the LPS's own authorizations don't carry. */
    private static class UpmRule extends AuthorizationImpl implements WatcherAuthorization, DefaultAuthorization {
        UpmRule(PresenceACL acl) throws Exception {
            super(acl, (LPSProviderImpl) LpsProvider.getLpsProvider());
        }
    }

    @Test
    public void createsUpdatesAndDeletesWatcherAndDefaultRulesInUPM() throws Exception {
        // Checks the host, naming port and login that the LPS's client configuration gives against
        // the values the test expects.
        PantherClientConfig upm = (PantherClientConfig) LpsProperties.getInstance().getConfigManager()
                .getConfig(PantherClientConfig.class, null);
        assertEquals("127.0.0.1:1099 lps", upm.getHost() + ":" + upm.getNamingPort() + " " + upm.getLogin());
        alice.addAuthorizationListChangeListener(changes);
        // Setting the item with the lower-case string "allow" is accepted and notifies alice's
        // listener.
        alice.setAuthorizationListItem("bob@lps.example", "allow");
        assertEquals("UPDATED bob@lps.example", heard(heard, 1)); // UPM still knows alice by her login name after it
        User bob = LpsProvider.getLpsProvider().getUser("bob@lps.example");
        // Creating gives a watcher rule U from alice (1) to bob (2) and a user default UD with no
        // watcher, using UPM's user ids.
        alice.createWatcherAuthorization(bob, all(LevelState.ALLOWED));
        alice.createDefaultAuthorization(all(LevelState.CONFIRM));
        assertEquals("U 1 2 ALLOW, UD 1 null CONFIRM", rules());

        DBFactoryComponent db = TestDB.dbFactory();
        try {
            // Each UpmRule is built from a fresh read of the rule through AclDB, so it carries
            // what the database currently holds.
            AclDB acls = new AclDB(db.create("com.jaltatia.presence.server", "LPS"));
            UserImpl a = (UserImpl) alice, b = (UserImpl) bob;
            alice.updateWatcherAuthorization(new UpmRule(acls.getUserAcl(a.getId(), b.getId())), all(LevelState.BLOCKED));
            alice.updateDefaultAuthorization(new UpmRule(acls.getUserDefault(a.getId())), all(LevelState.ALLOWED));
            assertEquals("U 1 2 BLOCK, UD 1 null ALLOW", rules());
            alice.deleteWatcherAuthorization(new UpmRule(acls.getUserAcl(a.getId(), b.getId())));
            alice.deleteDefaultAuthorization(new UpmRule(acls.getUserDefault(a.getId())));
            // After both deletes no rule or access row is left, so rules() joins nothing into an
            // empty string.
            assertEquals("", rules());
        } finally {
            // Shutting down the DB factory in finally releases it even if an assertion fails.
            db.shutdown();
        }
    }

    @Test
    public void rulesUpmRefusesOrCannotFindFail() throws Exception {
        try {
            // carol is in the data grid but not in the UPM dataset, so creating her rule fails
            // with a message containing UPM_1001.
            alice.createWatcherAuthorization(LpsProvider.getLpsProvider().getUser("carol@lps.example"),
                    all(LevelState.ALLOWED));
            fail("UPM has no carol");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("UPM_1001"));
        }
        // The first authorization comes from the data grid and carries no UPM rule, so updating it
        // fails with "Concurrent update".
        WatcherAuthorization fromGrid = alice.getAuthorizationList(User.AuthorizationListType.ALL).get(0);
        try {
            alice.updateWatcherAuthorization(fromGrid, all(LevelState.ALLOWED));
            fail("no UPM rule behind an authorization of the data grid");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Concurrent update"));
        }
        // Neither refused call left a rule behind.
        assertEquals("", rules());
    }
}
