/*
 * Checks that threads from UPMClientThreadFactory run with the JBoss client login set to the
 * configured UPM login and password.
 */
package com.jaltatia.apas.pantherclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jboss.security.ClientLoginModule;
import org.junit.Test;

public class PantherUPMClientTest {

    @Test
    public void upmThreadsLogInWithTheConfiguredUser() throws Exception {
        // Creating the client fills PantherUPMClient.pantherConfig, which is compared below.
        PantherAclClient.getInstance(PantherAclClientTest.config());
        final String[] login = new String[2];
        Thread thread = new PantherUPMClient.UPMClientThreadFactory("Test").newThread(new Runnable() {
            public void run() {
                login[0] = ClientLoginModule.getPrincipal().getName();
                login[1] = new String(ClientLoginModule.getCredential());
            }
        });
        thread.start();
        // After at most 5 s, a thread that never ran leaves login[0] null, so assertNotNull fails.
        thread.join(5000);
        assertNotNull(login[0]);
        assertEquals(PantherUPMClient.pantherConfig.getLogin(), login[0]);
        assertEquals(PantherUPMClient.pantherConfig.getPassword(), login[1]);
    }
}
