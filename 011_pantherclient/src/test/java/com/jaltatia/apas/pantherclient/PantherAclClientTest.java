/*
 * Checks PantherAclClient against the test database. It creates, updates and deletes presence
 * access rules through UPM, then reads the stored rows back with plain JDBC. USERS, config and
 * rows are shared with the other client tests in this package. access and rule build the
 * persistence objects sent in each request.
 */
package com.jaltatia.apas.pantherclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;
import com.jaltatia.coreservice.persistence.presence.CsPresACRule;
import com.jaltatia.coreservice.persistence.presence.CsPresAccessType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;
import com.jaltatia.coreservice.persistence.presence.CsPresUserACLEntry;
import com.jaltatia.coreservice.persistence.presence.CsPresUserDefault;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.mgmt.upm.client.bean.AvPersonID;
import com.jaltatia.mgmt.upm.client.bean.AvPresAcRule;
import com.jaltatia.mgmt.upm.client.bean.AvPresResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class PantherAclClientTest {

    /**
     * Two users, a public contact with no user, and three info types (ids 50 to 52). The rule and
     * access tables are named with no rows, so each load starts with no rules.
     */
    static final String USERS = "<dataset>"
            + "<csuser id='1' loginname='alice' isdeleted='false' displayname='Alice'/>"
            + "<csuser id='2' loginname='bob' isdeleted='false' displayname='Bob'/>"
            + "<cscontact id='10' displayname='Reception' ispublic='true' csuserid='null'/>"
            + "<cspresinfotype id='50' label='All' filter='ALL' version='0'/>"
            + "<cspresinfotype id='51' label='Telephony' filter='CLASS(Phone)' version='0'/>"
            + "<cspresinfotype id='52' label='Location' filter='CLASS(Location)' version='0'/>"
            + "<cspresacrule/><cspresinfotypeaccess/></dataset>";

    /**
     * One line per rule and access pair: the rule's columns, then the access's. The LEFT JOIN
     * keeps a rule with no access as a row of nulls. Ordering by rule id, then info type, lists
     * rules in creation order.
     */
    static final String RULES = "SELECT r.discriminator, r.presentityid, r.watcherid, r.externalwatcheruri, r.version, "
            + "a.cspresinfotypeid, a.cspresaccesstype, a.version FROM cspresacrule r "
            + "LEFT JOIN cspresinfotypeaccess a ON a.cspresacruleid=r.id ORDER BY r.id, a.cspresinfotypeid";

    /** The config every test of the UPM clients uses (the clients are singletons). */
    static PantherClientConfig config() {
        PantherClientConfig config = new PantherClientConfig();
        config.setHost("127.0.0.1");
        config.setLogin("upm-admin");
        config.setPassword("secret");
        return config;
    }

    /** @return the rows the query gives, each as its values joined by blanks */
    static List<String> rows(String sql) throws Exception {
        DBConfig db = TestDB.config();
        List<String> rows = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(db.getDbUrl(), db.getDbUserName(), db.getDbPassword());
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? " " : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Refers to the info type by id only. The id must exist in USERS for UPM to store the access.
     */
    private static CsPresInfoTypeAccess access(long infoTypeId, CsPresAccessType type) {
        CsPresInfoType infoType = new CsPresInfoType();
        infoType.setId(infoTypeId);
        CsPresInfoTypeAccess access = new CsPresInfoTypeAccess();
        access.setCsPresInfoType(infoType);
        access.setCsPresAccessType(type);
        return access;
    }

    /**
     * Replaces the rule's accesses with exactly the ones given. With none, the rule has an empty
     * set.
     */
    private static <R extends CsPresACRule> R rule(R rule, CsPresInfoTypeAccess... accesses) {
        rule.setCsPresInfoTypeAccesses(new HashSet<CsPresInfoTypeAccess>(Arrays.asList(accesses)));
        return rule;
    }

    @Test
    public void createsUpdatesAndDeletesRulesInUPM() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), USERS);
        PantherAclClient client = PantherAclClient.getInstance(config());

        // Five rules: alice for bob with All and Telephony allowed; bob for the Reception contact
        // of the system user; alice for an external URI; bob's default; and a default for
        // "nobody", who does not exist.
        Iterator<AvPresResult> results = client.createCsPresACRule(Arrays.asList(
                new AvPresAcRule(rule(new CsPresUserACLEntry(), access(50, CsPresAccessType.ALLOW),
                        access(51, CsPresAccessType.ALLOW)), "alice",
                        new AvPersonID("bob", null, null)),
                new AvPresAcRule(rule(new CsPresUserACLEntry(), access(50, CsPresAccessType.CONFIRM)), "bob",
                        new AvPersonID(null, CsUser.SYSTEM_USER, "Reception")),
                new AvPresAcRule(rule(new CsPresUserACLEntry(), access(50, CsPresAccessType.BLOCK)), "alice",
                        "carol@partner.example"),
                new AvPresAcRule(rule(new CsPresUserDefault(), access(51, CsPresAccessType.PENDING)), "bob",
                        (AvPersonID) null),
                new AvPresAcRule(rule(new CsPresUserDefault()), "nobody", (AvPersonID) null))).iterator();
        // Results come back in request order, so the first four are the valid rules.
        for (int i = 0; i < 4; i++) {
            assertTrue(results.next().getResult());
        }
        AvPresResult failed = results.next();
        assertFalse(failed.getResult());
        // The unknown login fails with UPM_1001 and leaves no row.
        assertEquals("UPM_1001", failed.getErrors().iterator().next().getErrorCode());
        // "U" marks user entries and "UD" defaults. Watcher 2 is bob, and watcher 10 is the
        // contact. Rules and accesses all start at version 0.
        assertEquals(Arrays.asList("U 1 2 null 0 50 ALLOW 0", "U 1 2 null 0 51 ALLOW 0", "U 2 10 null 0 50 CONFIRM 0",
                "U 1 null carol@partner.example 0 50 BLOCK 0", "UD 2 null null 0 51 PENDING 0"), rows(RULES));

        // alice's rule for bob as read back: All becomes BLOCK, Telephony goes, Location comes
        String[] read = rows("SELECT r.id, a.id FROM cspresacrule r JOIN cspresinfotypeaccess a "
                + "ON a.cspresacruleid=r.id WHERE r.watcherid=2 AND a.cspresinfotypeid=50").get(0).split(" ");
        // The rebuilt rule carries the stored rule id and the All access's id. Location has no id
        // and is sent as new. Telephony is left out.
        CsPresInfoTypeAccess all = access(50, CsPresAccessType.ALLOW);
        all.setId(Long.valueOf(read[1]));
        CsPresUserACLEntry rule = rule(new CsPresUserACLEntry(), all, access(52, CsPresAccessType.CONFIRM));
        rule.setId(Long.valueOf(read[0]));
        // The ids are set and cleared before BLOCK is set, so BLOCK is the one change made after
        // the clear.
        rule.clearUpdatedValues();
        all.clearUpdatedValues();
        all.setCsPresAccessType(CsPresAccessType.BLOCK);
        // No presentity or watcher is given. The rule is picked out by its id.
        AvPresAcRule update = new AvPresAcRule(rule, null, (AvPersonID) null);
        assertTrue(client.updateCsPresACRule(Collections.singleton(update)).iterator().next().getResult());
        // After the update, the rule and All are at version 1, BLOCK is stored, Location is new at
        // 0 and Telephony's row is gone.
        assertEquals(Arrays.asList("U 1 2 null 1 50 BLOCK 1", "U 1 2 null 1 52 CONFIRM 0"),
                rows(RULES).subList(0, 2));

        // a stale version is turned down; with the current one the rule and its accesses go
        assertEquals("UPM_1003", client.deleteCsPresACRule(Collections.singleton(update)).iterator().next()
                .getErrors().iterator().next().getErrorCode());
        rule.setVersion(1);
        assertTrue(client.deleteCsPresACRule(Collections.singleton(update)).iterator().next().getResult());
        // Three rules remain (Reception, the external URI and bob's default), each with one
        // access, so three access rows remain too.
        assertEquals(3, rows(RULES).size());
        assertEquals("3", rows("SELECT count(*) FROM cspresinfotypeaccess").get(0));
    }
}
