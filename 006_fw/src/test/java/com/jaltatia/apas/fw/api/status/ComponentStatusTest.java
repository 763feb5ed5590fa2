/*
 * Exercises the component status tree using small trees built in code or read from XML text. It
 * covers writing and reading XML, deep copying, merging one tree into another, and resolving a
 * parent's summary attributes from its children with resolveStatus. Each test builds its own tree,
 * so the only shared state is the temporary folder used by the entity test.
 */
package com.jaltatia.apas.fw.api.status;

import static org.junit.Assert.*;

import com.jaltatia.apas.fw.impl.status.ComponentStatusAggregationVisitor.FuzzyBoolean;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentStatusTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates a component with the given cid, attaches it to parent through addOrUpdateComponent,
     * and returns it so the caller can set its attributes.
     */
    private static ComponentStatus child(ComponentStatus parent, String cid) {
        ComponentStatus c = new ComponentStatus(cid);
        parent.addOrUpdateComponent(c);
        return c;
    }

    /**
     * Builds root (null cid) > server (hostname h1, enabled true) > db (connected false); the db
     * grandchild lets tests check lookups below the first level.
     */
    private static ComponentStatus sampleTree() {
        ComponentStatus root = new ComponentStatus(null);
        ComponentStatus server = child(root, "server");
        server.setAttribute("hostname", "h1");
        server.setEnabled(true);
        child(server, "db").setConnected(false);
        return root;
    }

    @Test
    public void xmlRoundTripKeepsTreeAndAttributesAsText() {
        String xml = new ComponentStatusXML(sampleTree()).toString();
        assertTrue(xml, xml.contains("<component cid=\"server\">"));

        ComponentStatusXML read = new ComponentStatusXML(xml);
        ComponentStatus server = read.getSubRootComponent();
        assertEquals("server", server.getCid());
        assertEquals("h1", server.getAttribute("hostname"));
        // Attributes set as Boolean come back from the parsed text as strings, so the value is
        // "true" rather than Boolean.TRUE.
        assertEquals("true", server.getAttribute("enabled"));
        assertEquals("false", read.getRootComponent().findComponentByName("db").getAttribute("connected"));
        // Looking up "DB" finds the child stored as "db", and the parsed child's parent is the
        // very server instance returned above.
        assertSame(server, server.getComponent("DB").getParent());
        // Writing the parsed tree again gives the same text, so reading and writing lose nothing
        // for this tree.
        assertEquals(xml, new ComponentStatusXML(read.getRootComponent()).toString());
    }

    @Test
    public void xmlRejectsMalformedInputAndIgnoresExternalEntities() throws Exception {
        // The status element closes while a is still open, so parsing fails with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ComponentStatusXML("<status><a></status>"));

        File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes("UTF-8"));
        // The document declares an entity pointing to a file with known text; resolving the
        // reference must not bring that text into the tree.
        ComponentStatusXML read = new ComponentStatusXML("<!DOCTYPE status [<!ENTITY x SYSTEM \""
                + secret.toURI() + "\">]><status><a>&x;</a></status>");
        // Child elements of status become attributes of the root component, and a is read as empty
        // text.
        assertEquals("", read.getRootComponent().getAttribute("a"));
    }

    @Test
    public void copierMakesIndependentDeepCopy() {
        ComponentStatus original = sampleTree();
        ComponentStatus copy = ComponentStatusCopier.copy(original);

        assertEquals(new ComponentStatusXML(original).toString(), new ComponentStatusXML(copy).toString());
        ComponentStatus copiedServer = copy.getComponent("server");
        assertNotSame(original.getComponent("server"), copiedServer);
        // The copied child's parent is the copied root, not the original one.
        assertSame(copy, copiedServer.getParent());
        copiedServer.setAttribute("hostname", "h2");
        copiedServer.getComponent("db").setConnected(true);
        // Changing the copy leaves the original's hostname and the db's Boolean false as they
        // were.
        assertEquals("h1", original.getComponent("server").getAttribute("hostname"));
        assertEquals(false, original.findComponentByName("db").getAttribute("connected"));
    }

    @Test
    public void mergerTakesSourceAttributesAndMovesMissingComponents() {
        ComponentStatus target = new ComponentStatus(null);
        child(target, "a").setAttribute("x", "old");
        child(target, "b").setAttribute("v", "b-only");
        ComponentStatus source = new ComponentStatus(null);
        ComponentStatus sa = child(source, "a");
        sa.setAttribute("x", "new");
        sa.setAttribute("y", "added");
        ComponentStatus sc = child(source, "c");

        // target has a (x old) and b; source has a (x new, y added) and c.
        ComponentStatusMerger.merge(target, source);

        ComponentStatus a = target.getComponent("a");
        // For a component present in both trees, the source value wins and source-only attributes
        // are added.
        assertEquals("new", a.getAttribute("x"));
        assertEquals("added", a.getAttribute("y"));
        assertEquals("b-only", target.getComponent("b").getAttribute("v"));
        // A component only in source is moved, not copied: the same instance now sits under target
        // with target as its parent, and source no longer holds it.
        assertSame(sc, target.getComponent("c"));
        assertSame(target, sc.getParent());
        assertNull(source.getComponent("c"));
    }

    @Test
    public void aggregationResolvesParentFromChildren() {
        ComponentStatus parent = new ComponentStatus("p");
        ComponentStatus a = child(parent, "a");
        a.setEnabled(true);
        a.setConnected(true);
        a.setTimestamp(new Date(1000));
        ComponentStatus b = child(parent, "b");
        b.setEnabled(true);
        b.setConnected(false);
        b.setTimestamp(new Date(5000));
        ComponentStatus ignored = child(parent, "ignored");
        // Opted out of aggregation, so its enabled false must not make the parent's enabled
        // partial.
        ignored.setStatusAggregate(false);
        ignored.setEnabled(false);

        // Worked example: the aggregated children are a (enabled, connected, 1000) and b (enabled,
        // not connected, 5000). Enabled is ON for both, connected is PARTIAL for one of two, the
        // later timestamp 5000 wins, and the parent's status becomes ~connected.
        parent.resolveStatus(false);

        assertEquals("connected", a.getAttribute("status"));
        assertEquals("!connected", b.getAttribute("status"));
        assertEquals(FuzzyBoolean.ON, parent.getAttribute("enabled"));
        assertEquals(FuzzyBoolean.PARTIAL, parent.getAttribute("connected"));
        assertEquals(new Date(5000), parent.getAttribute("timestamp"));
        assertEquals("~connected", parent.getAttribute("status"));
        // The child keeps the Boolean set on it; only the parent gets a FuzzyBoolean.
        assertEquals(Boolean.TRUE, a.getAttribute("enabled"));
    }

    @Test
    public void aggregationReadsATimestampWrittenInSummerTime() {
        ComponentStatus parent = new ComponentStatus("p");
        // The timestamp is text with a summer-time zone suffix, and aggregation must parse it into
        // a Date of the same instant.
        child(parent, "a").setAttribute("timestamp", "2026-07-01T12:00:00CEST");

        parent.resolveStatus(false);

        assertEquals(new Date(1782900000000L), parent.getAttribute("timestamp"));
    }

    @Test
    public void anOptedOutChildLeaksNoFlagsIntoItsSiblingOrParent() {
        // Runs once with the opted-out child added before its sibling and once after, so the
        // result must not depend on insertion order.
        for (boolean optedOutFirst : new boolean[] { false, true }) {
            ComponentStatus parent = new ComponentStatus("p");
            ComponentStatus lab = new ComponentStatus("lab");
            lab.setStatusAggregate(false);
            // licensed false on an opted-out child must reach neither db's status nor the
            // parent's.
            lab.setAttribute("licensed", false);
            if (optedOutFirst) parent.addOrUpdateComponent(lab);
            child(parent, "db").setConnected(true);
            if (!optedOutFirst) parent.addOrUpdateComponent(lab);

            parent.resolveStatus(false);

            assertEquals("connected", parent.getComponent("db").getAttribute("status"));
            assertEquals("connected", parent.getAttribute("status"));
        }
    }

    @Test
    public void aggregationOfXmlTextHonoursAttributeListAndRemoval() {
        String xml = "<status><component cid=\"p\"><status_aggregate>enabled</status_aggregate>"
                + "<component cid=\"a\"><enabled>true</enabled><connected>false</connected></component>"
                + "</component></status>";
        ComponentStatus p = new ComponentStatusXML(xml).getSubRootComponent();

        p.resolveStatus(false);

        assertEquals("!connected", p.getComponent("a").getAttribute("status"));
        assertEquals(FuzzyBoolean.ON, p.getAttribute("enabled"));
        // p's status_aggregate lists only enabled, so p gets no connected attribute and its status
        // names only enabled.
        assertNull(p.getAttribute("connected"));
        assertEquals("enabled", p.getAttribute("status"));

        ComponentStatus leaf = new ComponentStatusXML(xml).getSubRootComponent().getComponent("a");
        // With true, the leaf keeps its computed status, but its enabled and connected attributes
        // read null afterwards.
        leaf.resolveStatus(true);
        assertEquals("!connected", leaf.getAttribute("status"));
        assertNull(leaf.getAttribute("enabled"));
        assertNull(leaf.getAttribute("connected"));
    }
}
