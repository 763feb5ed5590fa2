/*
 * Starts the component server from the components.xml in the working directory, rewritten to use
 * the test database and a free registry port, and gets AclStorage from the server's injector. ACLS
 * is built in a static block and is also loaded by AclStorageDBTest. The cases read and write
 * rules through the jabber:iq:privacy list API and through findAcl, and compare with rows read
 * straight from the database by rules(). The last case sets PresenceHandleMapper's external
 * domains, which is static state, so it resets them in finally.
 */
package com.jaltatia.apas.access.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.domainconverter.PresenceHandleMapper;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.status.ComponentStatus.StatusConstants;
import com.jaltatia.apas.fw.lw.ComponentServer;
import com.jaltatia.apas.replica.filter.SymmetricHostExample;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImplTest;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AclStorageComponentTest {

    /**
     * Position plus one is the csuser id (alice 1 to dave 4), which the "2 ALLOW" style
     * expectations of rules() rely on.
     */
    private static final String[] USERS = {"alice", "bob", "carol", "dave"};

    /**
     * Users 1-4 (USERS) with their XMPP handles, a contact of bob's, the info types All and Location; the system
     * default (ALLOW), alice's default (CONFIRM), her rules for bob (ALLOW) and carol (BLOCK), bob's for erin of
     * partner.example (ALLOW).
     */
    public static final String ACLS;

    static {
        // Three builders, so that all user rows come first, then the profile sets that refer to
        // users, then the handles that refer to sets.
        StringBuilder users = new StringBuilder("<dataset>"), sets = new StringBuilder(), handles = new StringBuilder();
        for (int i = 1; i <= USERS.length; i++) {
            users.append("<csuser id='" + i + "' loginname='" + USERS[i - 1] + "' isdeleted='false'/>");
            // The set id is "1" followed by the user id, so user 3 gets set 13, and the handle row
            // below refers to the same id.
            sets.append("<cscommprofileset id='1" + i + "' csuserid='" + i + "'/>");
            handles.append("<cshandle handle='" + USERS[i - 1] + "@xmpp.example' cscommprofilesetid='1" + i
                    + "' cshandletypeid='1' cshandlesubtypeid='1'/>");
        }
        // Every rule row starts with externalwatcheruri='null'. For rule 105, replace puts erin's
        // URI there, and that row has no watcherid, so bob's rule is for an external watcher known
        // by URI.
        String rule = "<cspresacrule version='0' externalwatcheruri='null' id=", access = "<cspresinfotypeaccess id=";
        // Appending the builders gives all user rows, then sets, then handles; the + that follows
        // turns the builder into its string.
        ACLS = users.append(sets).append(handles)
                + "<csmultitenancystatus isenabled='false'/><cscontact id='10' displayname='Reception' ispublic='false' csuserid='2'/>"
                + "<cspresinfotype id='50' label='All' filter='ALL' version='0'/>"
                + "<cspresinfotype id='51' label='Location' filter='CLASS(Location)' version='0'/>"
                + rule + "'100' discriminator='SD' presentityid='null' watcherid='null'/>"
                + rule + "'101' discriminator='UD' presentityid='1' watcherid='null'/>"
                + rule + "'102' discriminator='U' presentityid='1' watcherid='2'/>"
                + rule + "'103' discriminator='U' presentityid='1' watcherid='3'/>"
                + rule.replace("'null'", "'erin@partner.example'") + "'105' discriminator='U' presentityid='2'/>"
                + access + "'200' cspresacruleid='100' cspresinfotypeid='50' cspresaccesstype='ALLOW'/>"
                + access + "'201' cspresacruleid='101' cspresinfotypeid='50' cspresaccesstype='CONFIRM'/>"
                + access + "'202' cspresacruleid='102' cspresinfotypeid='50' cspresaccesstype='ALLOW'/>"
                + access + "'203' cspresacruleid='103' cspresinfotypeid='50' cspresaccesstype='BLOCK'/>"
                + access + "'205' cspresacruleid='105' cspresinfotypeid='50' cspresaccesstype='ALLOW'/></dataset>";
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ComponentServer server;

    /** Loads ACLS and starts the shipped components.xml on the test database and this registry port. */
    static ComponentServer start(TemporaryFolder folder, int regPort) throws Exception {
        // Loaded before the server starts, so the components see the data from their first query.
        DBTesterHelper.loadData(TestDB.tester(), ACLS);
        DBConfig db = TestDB.config();
        // Each replace must match the attribute text of components.xml exactly; text that does not
        // match is left unchanged.
        String xml = new String(Files.readAllBytes(new File("components.xml").toPath()), "UTF-8")
                .replace("dbPort=\"55432\"", "dbPort=\"" + db.getDbPort() + "\"")
                .replace("dbName=\"apas\"", "dbName=\"" + db.getDbName() + "\"")
                .replace("dbUserName=\"apas\"", "dbUserName=\"" + db.getDbUserName() + "\"")
                .replace("dbPassword=\"apas\"", "dbPassword=\"" + db.getDbPassword() + "\"")
                .replace("regPort=\"12009\"", "regPort=\"" + regPort + "\"");
        // The rewritten copy goes into the TemporaryFolder, which the rule deletes after each
        // case.
        File file = folder.newFile("components.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        ComponentServer server = new ComponentServer(file);
        server.start();
        return server;
    }

    private AclStorage start() throws Exception {
        // A free port per run keeps the registry from clashing with another server.
        server = start(folder, RemoteReplicaImplTest.freePort());
        return server.getInjector().getInstance(AclStorage.class);
    }

    @After
    public void stop() {
        // Runs after each case, so each start gets a fresh server.
        server.shutdown();
    }

    private static String levels(PresenceACL acl) {
        // An entry prints as label=level=state, via NamedAclLevel.toString, so the regex drops the
        // middle: "U=<level>=ALLOW" becomes "U=ALLOW".
        return acl.getLevels().toString().replaceAll("=[^=]*=", "=");
    }

    /** A user's rules for watchers in the database: watcher (id or URI) and access, by watcher. */
    private static List<String> rules(int presentity) {
        // coalesce gives the watcher id as text, or the external URI when there is no id, followed
        // by the access type. Only user rules ('U') of the given presentity are listed, sorted by
        // that combined text.
        return SymmetricHostExample.localDatabase().queryForList("SELECT coalesce(r.watcherid::text, "
                + "r.externalwatcheruri) || ' ' || a.cspresaccesstype w FROM cspresacrule r JOIN cspresinfotypeaccess "
                + "a ON a.cspresacruleid=r.id WHERE r.discriminator='U' AND r.presentityid=" + presentity
                + " ORDER BY w", String.class);
    }

    @Test
    public void startsWithTheOthersAndReadsPrivacyLists() throws Exception {
        AclStorage acls = start();
        assertEquals(true, ((Component) acls).getStatus().getAttribute(StatusConstants.STARTED));

        // the rules in the database's order, the user default last
        String xml = new XMLOutputter().outputString(acls.getPrivacyList("alice@xmpp.example")
                .getPrivacyListAsElement()).replaceAll(" order=\"\\d\"", "");
        // There must be exactly two items with attributes, then alice's default last with only
        // action="confirm".
        assertTrue(xml, xml.matches("<query xmlns=\"jabber:iq:privacy\"><list name=\"public\">(<item [^>]*/>){2}"
                + "<item action=\"confirm\" /></list></query>"));
        assertTrue(xml, xml.contains("<item action=\"allow\" type=\"jid\" value=\"bob@xmpp.example\" />"));
        assertTrue(xml, xml.contains("<item action=\"deny\" type=\"jid\" value=\"carol@xmpp.example\" />"));

        UserID alice = acls.getUserByName("alice");
        assertEquals("{U=ALLOW}", levels(acls.findAcl(alice, acls.getUserByName("bob"), RulePriority.MEDIUM)));
        assertEquals("{U=BLOCK}", levels(acls.findAcl(alice, acls.getUserByName("carol"), RulePriority.MEDIUM)));
        // dave has no rule of his own, so findAcl gives null rather than alice's default.
        assertEquals(null, acls.findAcl(alice, acls.getUserByName("dave"), RulePriority.MEDIUM));
        assertEquals("{U=CONFIRM}", levels(acls.findAcl(alice, null, RulePriority.MEDIUM)));
        assertEquals("{SD=ALLOW}", levels(acls.getSytemRule(RulePriority.MEDIUM)));
    }

    @Test
    public void writesPrivacyListsThroughUPM() throws Exception {
        AclStorage acls = start();
        // Confirm adds a rule for dave ("4 CONFIRM"), and allow turns carol's BLOCK into ALLOW.
        acls.setPrivacyListItem("alice@xmpp.example", "dave@xmpp.example", "confirm");
        acls.setPrivacyListItem("alice@xmpp.example", "carol@xmpp.example", "allow");
        assertEquals(Arrays.asList("2 ALLOW", "3 ALLOW", "4 CONFIRM"), rules(1));

        // bob denied, carol gone, dave allowed; alice can't set herself and keeps her default
        PrivacyList set = acls.setPrivacyList("alice@xmpp.example", new PrivacyList(new SAXBuilder().build(
                new StringReader("<list><item action='deny' type='jid' value='bob@xmpp.example'/>"
                        + "<item action='allow' type='jid' value='dave@xmpp.example'/>"
                        + "<item action='allow' type='jid' value='alice@xmpp.example'/>"
                        + "<item action='deny'/></list>")).getRootElement()));
        // The whole list replaces alice's rules: carol's rule is deleted because the list leaves
        // her out. The bare deny item does not replace the CONFIRM default, as the next line
        // checks.
        assertEquals(Arrays.asList("2 BLOCK", "4 ALLOW"), rules(1));
        assertEquals(PrivacyList.ACL.CONFIRM, set.getUserDefault().acl);
        assertEquals(null, set.findItem("alice@xmpp.example"));
    }

    @Test
    public void keepsTheRulesOfExternalWatchersByURIInAFederatedSystem() throws Exception {
        AclStorage acls = start();
        // This setting is static and outlives the case, hence the reset in finally.
        PresenceHandleMapper.setExternalDomains("partner.example");
        try {
            assertEquals(PrivacyList.ACL.ALLOW, acls.getPrivacyList("bob@xmpp.example")
                    .findItem("erin@partner.example").acl);
            // bob's only user rule in ACLS is the one for erin, so its watcher is named by her
            // URI.
            Collection<PresenceACL> bobs = acls.getUserAcls(acls.getUserByName("bob"));
            assertEquals(1, bobs.size());
            assertEquals("erin@partner.example", bobs.iterator().next().getWatcherID().getName());
            acls.setPrivacyListItem("bob@xmpp.example", "erin@partner.example", "deny");
            acls.setPrivacyListItem("bob@xmpp.example", "frank@partner.example", "confirm");
            // Both external rules are kept by URI, the changed one and the new one.
            assertEquals(Arrays.asList("erin@partner.example BLOCK", "frank@partner.example CONFIRM"), rules(2));
        } finally {
            PresenceHandleMapper.setExternalDomains(null);
        }
    }
}
