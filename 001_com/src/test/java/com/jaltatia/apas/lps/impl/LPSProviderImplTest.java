/*
 * Tests the provider from getLpsProvider against a fresh LpsFixture for each test. The tests cover
 * the lifecycle with the application entry it keeps in the space, a failed start, and user lookup
 * with id conversion. Every test uses that same provider, and @After stops it together with the
 * server through LpsFixture.stop. For this reason each test starts the provider itself and expects
 * it stopped at the outset.
 */
package com.jaltatia.apas.lps.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsProvider.LpsStatus;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.exceptions.ProviderNotStartedException;
import com.jaltatia.apas.lps.api.exceptions.ProviderSuspendedException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsApplicationId;
import com.jaltatia.presence.dataobject.space.ExternalApplicationEntry;
import com.jaltatia.presence.server.PresenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LPSProviderImplTest {

    private LpsFixture server;
    private final LpsProvider lps = LpsProvider.getLpsProvider();

    @Before
    public void seed() {
        // Each test gets a new presence server seeded with alice (101) and bob (102).
        server = new LpsFixture().user("101", "alice").user("102", "bob");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** The application's entry in the space, waiting up to 5 s for it to be there (or gone). */
    private ExternalApplicationEntry appEntry(boolean there) throws InterruptedException {
        ExternalApplicationEntry entry = null;
        // The loop stops as soon as the entry's presence matches "there". The first read is
        // immediate and later ones come 100 ms apart, over at most 50 reads. If the state never
        // matches, the last read is returned and the caller's assertion fails on it.
        for (int i = 0; i < 50 && (entry != null) != there; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            entry = server.space().read(new ExternalApplicationEntry());
        }
        return entry;
    }

    @Test
    public void startSuspendResumeStop() throws Exception {
        // The detail is added before start, and the entry found after start must carry it.
        lps.addApplicationDetail("role", "lifecycle test");
        lps.start(LpsFixture.properties());
        assertEquals(LpsStatus.STARTED, lps.getStatus());
        // Four services are expected, each STARTED. A service's id serves as the message if it is
        // not.
        assertEquals(4, lps.getServices().size());
        for (Service service : lps.getServices()) {
            assertEquals(service.getID(), Service.Status.STARTED, service.getStatus());
        }
        ExternalApplicationEntry app = appEntry(true);
        assertEquals("lifecycle test", app.getAppDetail().get("role"));
        assertEquals(LpsApplicationId.getApplicationId(), app.getAppId());
        assertEquals(PresenceServer.VERSION, lps.getPsVersion());

        lps.suspend();
        assertEquals(LpsStatus.SUSPENDED, lps.getStatus());
        // Suspending removes the application's entry. getUser then throws
        // ProviderSuspendedException, not the not-started exception that follows stop.
        assertNull("the application left the space", appEntry(false));
        try {
            lps.getUser("alice");
            fail();
        } catch (ProviderSuspendedException expected) {
        }
        // Resuming writes the entry again and serves users again.
        lps.resume();
        assertEquals(LpsStatus.STARTED, lps.getStatus());
        assertNotNull("the application is back in the space", appEntry(true));
        assertEquals("alice", lps.getUser("alice").getName());

        lps.stop();
        assertEquals(LpsStatus.STOPPED, lps.getStatus());
        assertNull(appEntry(false));
        try {
            lps.getUser("alice");
            fail();
        } catch (ProviderNotStartedException expected) {
        }
    }

    @Test
    public void startWithoutTheDataGridsAddressFails() throws Exception {
        try {
            // An empty map lacks ps.datagrid.lus1.ip. The failure comes back as a ServiceException
            // whose cause's message names that key.
            lps.start(java.util.Collections.<String, String>emptyMap());
            fail();
        } catch (ServiceException expected) {
            assertTrue(expected.getCause().getMessage().contains("ps.datagrid.lus1.ip"));
        }
        // A failed start leaves the provider STOPPED, and a later start with full properties
        // succeeds.
        assertEquals(LpsStatus.STOPPED, lps.getStatus());
        lps.start(LpsFixture.properties());
        assertEquals(LpsStatus.STARTED, lps.getStatus());
    }

    @Test
    public void usersByLoginNameAndHandle() throws Exception {
        server.startLps();
        assertEquals("alice", lps.getUser("alice").getName());
        // A login name and the full handle login@domain give equal users.
        assertEquals(lps.getUser("alice"), lps.getUser("alice@" + LpsFixture.DOMAIN));
        LpsUser bob = lps.getLpsUser("bob");
        assertEquals("102", bob.getUuid());
        assertTrue(bob.isInternal());
        // An external watcher keeps the address exactly as given for its name.
        assertEquals("sip:carol@other.example", lps.getExternalWatcher("sip:carol@other.example").getName());
        // toIpsID turns a login name into pres:login@domain. toUpmID reverses that and also
        // accepts the bare login@domain handle.
        assertEquals("pres:alice@lps.example", lps.toIpsID("alice"));
        assertEquals("alice", lps.toUpmID("alice@lps.example"));
        assertEquals("alice", lps.toUpmID(lps.toIpsID("alice")));

        // a name the space doesn't know is taken as an external user's, as it is
        UserImpl nobody = (UserImpl) lps.getLpsUser("nobody@other.example");
        // The cast to UserImpl gives access to getId, which for a name the space does not know is
        // an ExternalUserIDImpl. Both conversions leave such a name as it is, apart from the pres:
        // prefix.
        assertTrue(nobody.getId() instanceof ExternalUserIDImpl);
        assertEquals("nobody@other.example", nobody.getName());
        assertEquals("pres:nobody@other.example", lps.toIpsID("nobody@other.example"));
        assertEquals("nobody@other.example", lps.toUpmID("nobody@other.example"));
    }
}
