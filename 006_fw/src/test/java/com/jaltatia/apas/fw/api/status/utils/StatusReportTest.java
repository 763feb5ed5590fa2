/*
 * Checks the status utilities against one XML status tree: rendering it as an HTML report for a
 * null and a named locale, and merging a CSV file into it.
 */
package com.jaltatia.apas.fw.api.status.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.fw.api.status.ComponentStatusCSV;
import com.jaltatia.apas.fw.api.status.ComponentStatusXML;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatusReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * server holds db, whose started and connected flags disagree and whose reason explains the
     * failure.
     */
    private static final String STATUS = "<status><component cid='server'>"
            + "<component cid='db'><enabled>true</enabled><started>true</started><connected>false</connected>"
            + "<reason>refused</reason></component>"
            + "</component></status>";

    @Test
    public void rendersStatusXMLAsHTML() {
        String html = StatusUtils.getHTMLReportFromString(STATUS, null);
        // The db component is shown under the label Database rather than its cid, followed by its
        // attributes as list items.
        assertTrue(html, html.contains("<li><b>Database</b>: "));
        assertTrue(html, html.contains("<li>reason: refused</li>"));
        assertTrue(html, html.contains("<li>connected: false</li>"));
        // every locale has the fallback locale's texts
        assertEquals(html, StatusUtils.getHTMLReportFromString(STATUS, "de"));
    }

    @Test
    public void mergesMappedCSVFilesIntoTheStatus() throws Exception {
        File csv = folder.newFile("status.csv");
        // The header names the columns; router becomes a new child of server, while db, with an
        // empty parent, is the existing component and is updated in place.
        Files.write(csv.toPath(), "cid,parent,state\nrouter,server,running\ndb,,down\n".getBytes("UTF-8"));
        ComponentStatusXML xml = new ComponentStatusXML(STATUS);
        ComponentStatusCSV.mergeFilesIntoStatusXML(xml, List.of(new FileReader(csv)));

        ComponentStatus server = xml.getRootComponent().findComponentByName("server");
        assertEquals("active", server.getComponent("router").getAttribute("status"));
        // down turns db's status into !started, while the reason read from the XML survives the
        // merge.
        assertEquals("!started", server.getComponent("db").getAttribute("status"));
        assertEquals("refused", server.getComponent("db").getAttribute("reason"));
    }
}
