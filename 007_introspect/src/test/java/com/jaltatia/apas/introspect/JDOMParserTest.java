/*
 * Tests JDOMParser, which fills a Java object from an XML element by matching attribute and
 * child-element names to setters, add methods and create methods. It also tests
 * DBConfig.setConfig, which is filled the same way. Server and Cluster give the parser targets
 * with a required value, repeated children, a text list and a single nested object. The lax flag
 * decides whether unknown names are skipped or refused.
 */
package com.jaltatia.apas.introspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.exceptions.APASWrapException;
import com.jaltatia.apas.exceptions.InValidException;
import com.jaltatia.apas.exceptions.InvalidConfigurationException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class JDOMParserTest {

    /**
     * Flat target: host, port and secure are set by their setters from attributes or child
     * elements.
     */
    public static class Server {
        String host;
        int port;
        boolean secure;

        /**
         * Host is marked required, so a server element without it is refused.
         */
        @Required
        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setSecure(boolean secure) {
            this.secure = secure;
        }

        @Override
        public String toString() {
            return host + ":" + port + ":" + secure;
        }
    }

    /**
     * Nested target: each server element is built into a Server passed to addServer, each alias
     * element's text goes to addAlias, and backup fills the object that createBackup returns.
     */
    public static class Cluster {
        String name;
        final List<Server> servers = new ArrayList<Server>();
        final List<String> aliases = new ArrayList<String>();
        Server backup;

        public void setName(String name) {
            this.name = name;
        }

        public void addServer(Server server) {
            servers.add(server);
        }

        public void addAlias(String alias) {
            aliases.add(alias);
        }

        public Server createBackup() {
            backup = new Server();
            return backup;
        }
    }

    private static Element xml(String text) throws Exception {
        return new SAXBuilder().build(new StringReader(text)).getRootElement();
    }

    /**
     * Runs the parser on a new Cluster; with lax true, unknown names are skipped instead of
     * refused.
     */
    private static Cluster parse(String text, boolean lax) throws Exception {
        Cluster cluster = new Cluster();
        new JDOMParser().parse(cluster, xml(text), lax);
        return cluster;
    }

    @Test
    public void dbConfigIsFilledFromAttributesAndChildElements() throws Exception {
        DBConfig config = new DBConfig();
        // Names match whatever their form: the hyphenated db-type attribute and the upper-case
        // DB-PORT element reach the same setters as dbType and dbPort.
        config.setConfig(xml("<database db-type='Oracle' driver-name='my.Driver' db-url='jdbc:x'>"
                + "<dbHost>db1</dbHost><DB-PORT>6000</DB-PORT><dbName>pres</dbName>"
                + "<dbSchema>apas</dbSchema><dbUserName>u</dbUserName><dbPassword>p</dbPassword>"
                + "</database>"));

        DBConfig expected = new DBConfig();
        expected.setDbType("Oracle");
        expected.setDriverName("my.Driver");
        expected.setDbUrl("jdbc:x");
        expected.setDbHost("db1");
        expected.setDbPort(6000);
        expected.setDbName("pres");
        expected.setDbSchema("apas");
        expected.setDbUserName("u");
        expected.setDbPassword("p");
        assertEquals(expected, config);
    }

    @Test
    public void dbConfigWrapsUnknownNameAndBadNumber() throws Exception {
        // The first input has an unknown attribute, the second a port that is not a number; each
        // must arrive as InvalidConfigurationException wrapping the cause at the same index.
        String[] bad = { "<database dbHost='h' colour='red'/>", "<database><dbPort>x</dbPort></database>" };
        Class<?>[] causes = { InValidException.class, APASWrapException.class };
        for (int i = 0; i < bad.length; i++) {
            try {
                new DBConfig().setConfig(xml(bad[i]));
                fail(bad[i]);
            } catch (InvalidConfigurationException e) {
                assertEquals(bad[i], causes[i], e.getCause().getClass());
            }
        }
    }

    @Test
    public void nestedElementsAreBuiltThroughAddAndCreate() throws Exception {
        // secure='1' is read as true, and a host child element works like the attribute. The
        // whitespace-only text inside server d sets nothing, leaving port 0 and secure false.
        Cluster cluster = parse("<cluster name='c'>"
                + "<server host='a' port='1' secure='1'/>"
                + "<server>\n  <host>b</host>\n</server>"
                + "<server host='d'>\n</server>"
                + "<alias>x</alias>"
                + "<backup host='c'/>"
                + "</cluster>", false);

        assertEquals("c", cluster.name);
        assertEquals("[a:1:true, b:0:false, d:0:false]", cluster.servers.toString());
        assertEquals("[x]", cluster.aliases.toString());
        assertEquals("c:0:false", cluster.backup.toString());
    }

    @Test
    public void missingRequiredValueIsRefusedEvenWhenLax() throws Exception {
        for (boolean lax : new boolean[] { false, true }) {
            try {
                // The server lacks the required host, and the message must name it in both modes.
                parse("<cluster><server port='1'/></cluster>", lax);
                fail("lax=" + lax);
            } catch (InValidException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("host"));
            }
        }
    }

    @Test
    public void unknownNamesAreRefusedUnlessLax() throws Exception {
        // An unknown attribute, an unknown text element, an unknown nested element, and an unknown
        // attribute on a known nested element; strict parsing must refuse each.
        String[] unknown = { "<cluster colour='red'/>", "<cluster><shade>x</shade></cluster>",
                "<cluster><rack><slot/></rack></cluster>", "<cluster><server host='a' extra='1'/></cluster>" };
        for (String text : unknown) {
            try {
                parse(text, false);
                fail(text);
            } catch (InValidException expected) {
            }
        }

        // Lax parsing skips all of them together and still sets name and the server's host.
        Cluster cluster = parse("<cluster name='c' colour='red'><shade>x</shade><rack><slot/></rack>"
                + "<server host='a' extra='1'/></cluster>", true);
        assertEquals("c", cluster.name);
        assertEquals("[a:0:false]", cluster.servers.toString());
    }
}
