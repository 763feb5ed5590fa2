/*
 * Starts a component server from the shipped components.xml, rewritten to point at the test
 * database and a free registry port. The tests check that listed components are built, reachable
 * through the injector and reported in the status XML, and that a component which cannot start
 * aborts the start. Every test shuts the server down in finally, so ports and connections are
 * released before the next test.
 */
package com.jaltatia.apas.fw.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.domainconverter.DomainConverterComponentTest;
import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.status.ComponentStatus.StatusConstants;
import com.jaltatia.apas.fw.api.status.utils.StatusUtils;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.filter.SymmetricHostExample;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImpl;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImplTest;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registry port chosen by config and read by the replicator test, so the replica registers
     * where the server looks for it.
     */
    private int regPort;

    /** The shipped components.xml, pointed at the test database. */
    private File config(String password) throws Exception {
        DBConfig db = TestDB.config();
        regPort = RemoteReplicaImplTest.freePort();
        // Each replace matches only the exact attribute text of the shipped file; if that text
        // differs, the value stays as shipped and no error is raised.
        String xml = new String(Files.readAllBytes(new File("components.xml").toPath()), "UTF-8")
                .replace("dbPort=\"55432\"", "dbPort=\"" + db.getDbPort() + "\"")
                .replace("dbName=\"apas\"", "dbName=\"" + db.getDbName() + "\"")
                .replace("dbUserName=\"apas\"", "dbUserName=\"" + db.getDbUserName() + "\"")
                .replace("dbPassword=\"apas\"", "dbPassword=\"" + password + "\"")
                .replace("regPort=\"12009\"", "regPort=\"" + regPort + "\"");
        File file = folder.newFile("components.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void startsTheListedComponentsAndHandsThemOut() throws Exception {
        // Loads the handles the converter resolves, so that alice maps to the expected address.
        DBTesterHelper.loadData(TestDB.tester(), DomainConverterComponentTest.HANDLES);
        ComponentServer server = new ComponentServer(config(TestDB.config().getDbPassword()));
        server.start();
        try {
            DomainConverter converter = server.getInjector().getInstance(DomainConverter.class);
            assertEquals("alice@xmpp.example", converter.convertToIPS("alice"));
            String html = StatusUtils.getHTMLReportFromString(server.getStatusXML(), null);
            // The Database entry must read connected, showing that the component reached the test
            // database.
            assertTrue(html, html.contains("<li><b>Database</b>: connected") && html.contains("<li>connected: true</li>"));
            PantherClientConfig upm = server.getInjector().getInstance(ConfigManager.class)
                    .getConfig(PantherClientConfig.class, null);
            // Host, naming port and login are joined into one string, so a single assert checks
            // all three values read from the file.
            assertEquals("127.0.0.1:1399 apas", upm.getHost() + ":" + upm.getNamingPort() + " " + upm.getLogin());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theReplicatorStartsWithoutItsServerAndConnectsWhenItComes() throws Exception {
        ComponentServer server = new ComponentServer(config(TestDB.config().getDbPassword()));
        server.start();
        RemoteReplicaImpl replica = new RemoteReplicaImpl(SymmetricHostExample.plugIn());
        try {
            Component replicator = (Component) server.getInjector().getInstance(Replicator.class);
            // Before any replica exists, the replicator is started but not connected, so it must
            // not need its peer in order to start.
            assertEquals(true, replicator.getStatus().getAttribute(StatusConstants.STARTED));
            assertEquals(false, replicator.getStatus().getAttribute(StatusConstants.CONNECTED));
            replica.setRegPort(regPort);
            replica.start();
            // Polls every 100 ms, at most 80 times (about 8 seconds), until connected reads
            // Boolean.TRUE.
            for (int i = 0; i < 80 && replicator.getStatus().getAttribute(StatusConstants.CONNECTED) != Boolean.TRUE; i++) {
                Thread.sleep(100);
            }
            assertEquals(true, replicator.getStatus().getAttribute(StatusConstants.CONNECTED));
        } finally {
            server.shutdown();
            replica.stop();
        }
    }

    @Test
    public void aComponentThatCannotStartStopsTheStart() throws Exception {
        // The wrong password makes the database component fail, and start must throw instead of
        // running without it.
        ComponentServer server = new ComponentServer(config("wrong"));
        try {
            server.start();
            fail("wrong password");
        } catch (InvalidConfigurationException expected) {
            assertTrue(expected.getMessage().startsWith("Failed to access database"));
        } finally {
            // shutdown runs even after a failed start.
            server.shutdown();
        }
    }
}
