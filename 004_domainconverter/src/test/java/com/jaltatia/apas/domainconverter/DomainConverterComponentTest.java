/*
 * Checks DomainConverterComponent over preloaded users, handles and domains. It converts between
 * login names and presence handles and builds a SIP handle from a handle and its domain. It also
 * decides who counts as an external user, using the external domains set as static state on
 * PresenceHandleMapper.
 */
package com.jaltatia.apas.domainconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.dbfactory.DBFactoryComponent;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DomainConverterComponentTest {

    /**
     * User 1 has a handle without a domain and a second handle in domain 5. User 2's login name
     * sits in the partner domain, so it is found in the database.
     */
    public static final String HANDLES = "<dataset>"
            + "<csuser id='1' loginname='alice' isdeleted='false'/>"
            + "<csuser id='2' loginname='bob@partner.example' isdeleted='false'/>"
            + "<cscommprofileset id='10' csuserid='1'/>"
            + "<csdomain id='5' domainname='sip.example'/>"
            + "<cshandle handle='alice@xmpp.example' cscommprofilesetid='10' cshandletypeid='1' cshandlesubtypeid='1' csdomainid='null'/>"
            + "<cshandle handle='alice.sip' cscommprofilesetid='10' cshandletypeid='2' cshandlesubtypeid='2' csdomainid='5'/>"
            + "</dataset>";

    private DBFactoryComponent db;
    private DomainConverterComponent converter;

    @Before
    public void start() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), HANDLES);
        db = TestDB.dbFactory();
        converter = new DomainConverterComponent(db);
        converter.startup();
    }

    @After
    public void stop() {
        // The external domains are static, so they are cleared after each test or the next test
        // would inherit them.
        PresenceHandleMapper.setExternalDomains(null);
        converter.shutdown();
        db.shutdown();
    }

    @Test
    public void convertsLoginNamesAndHandles() {
        assertEquals("alice@xmpp.example", converter.convertToIPS("alice"));
        // The lookup ignores case in the name part, so the upper-case handle still maps to the
        // lower-case login.
        assertEquals("alice", converter.convertToPanther("ALICE@xmpp.example"));
        // The SIP handle is the stored handle joined to the domainname of csdomain 5 with '@'.
        assertEquals("alice.sip@sip.example", converter.getSipHandle("alice"));

        assertNull(converter.convertToIPS("nobody"));
        assertNull(converter.convertToPanther("nobody@xmpp.example"));
        assertNull(converter.getSipHandle("nobody"));
    }

    @Test
    public void externalUsersAreThoseOfAnExternalDomainNotInTheDatabase() {
        // With no external domains set, nobody counts as external.
        assertFalse(converter.isExternalUser("carol@partner.example"));

        // The domains are given as one space-separated string.
        PresenceHandleMapper.setExternalDomains("partner.example other.example");
        assertTrue(converter.isFederatedSystem());
        assertTrue(converter.isExternalUser("carol@partner.example"));
        // A name in an external domain that exists in csuser is not external.
        assertFalse(converter.isExternalUser("bob@partner.example"));
        assertFalse(converter.isExternalUser("carol@xmpp.example"));
        // An external user is passed through unchanged rather than mapped to a login name.
        assertEquals("carol@partner.example", converter.convertToPanther("carol@partner.example"));
        try {
            // An empty user name is rejected with IllegalArgumentException.
            converter.isExternalUser("");
            fail("empty user");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void refusesConversionsWhenStopped() {
        // After shutdown, conversions raise IllegalStateException instead of returning null.
        converter.shutdown();
        try {
            converter.convertToIPS("alice");
            fail("stopped");
        } catch (IllegalStateException expected) {
        }
    }
}
