/*
 * Checks that the filters from FilterFactory, built from an access level and a list of contact
 * classes, cut a fixed PIDF presence document down to what the level allows. The helper parses a
 * fresh copy of the document on every call and runs the filter. It checks that the input is
 * unchanged and the entity attribute is kept, then turns the result into a short string of element
 * names for comparison. For example, tuple t1 with a status holding basic is written
 * "tuplet1[status[basic] ...]".
 */
package com.jaltatia.apas.access.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.Utils;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class FilterFactoryTest {

    /**
     * Three tuples (class phone, class work, no class and closed), one person and a top-level
     * note, so each level keeps a different subset.
     */
    static final String PIDF = "<presence xmlns='urn:ietf:params:xml:ns:pidf' xmlns:r='urn:ietf:params:xml:ns:pidf:rpid'"
            + " xmlns:dm='urn:ietf:params:xml:ns:pidf:data-model' entity='pres:alice@example.com'>\n"
            + "<tuple id='t1'><status><basic>open</basic></status><r:class>phone</r:class><contact>tel:1</contact>"
            + "<note>on a call</note></tuple>\n"
            + "<tuple id='t2'><status><basic>open</basic></status><r:class>work</r:class><contact>sip:a@work</contact>"
            + "<note>busy</note><timestamp>2020-01-01T00:00:00Z</timestamp></tuple>\n"
            + "<tuple id='t3'><status><basic>closed</basic></status></tuple>\n"
            + "<dm:person id='p1'><r:activities><r:meeting/></r:activities></dm:person>\n"
            + "<note>hello</note></presence>";

    /**
     * Contact classes to pass: tuples of class work may survive in reduced form even where the
     * level drops them.
     */
    private final List<String> work = Arrays.asList("work");

    /** @return the filtered document as its elements' names, children in brackets, tuples with their ids */
    private static String filter(String level, List<String> contactClasses) throws Exception {
        Element doc = new SAXBuilder().build(new StringReader(PIDF)).getRootElement();
        String before = new XMLOutputter().outputString(doc);
        Element filtered = FilterFactory.getFilter(Utils.createFromString(level), contactClasses).filter(doc);
        // Filtering must not change the input; the result is a separate tree, except for
        // EVERYTHING.
        assertEquals(before, new XMLOutputter().outputString(doc));
        assertEquals("pres:alice@example.com", filtered.getAttributeValue("entity"));
        return describe(filtered.getChildren());
    }

    private static String describe(List<?> elements) {
        StringBuilder result = new StringBuilder();
        for (Object child : elements) {
            Element e = (Element) child;
            // An id is appended with no separator, so tuple t1 reads "tuplet1" and the note
            // without id reads just "note".
            result.append(result.length() > 0 ? " " : "").append(e.getName())
                    .append(e.getAttributeValue("id") == null ? "" : e.getAttributeValue("id"))
                    .append(e.getChildren().isEmpty() ? "" : "[" + describe(e.getChildren()) + "]");
        }
        return result.toString();
    }

    @Test
    public void filtersTheTuplesTheLevelAllows() throws Exception {
        Element doc = new SAXBuilder().build(new StringReader(PIDF)).getRootElement();
        // EVERYTHING hands back the very same element rather than a copy.
        assertSame(doc, FilterFactory.getFilter(AccessLevel.EVERYTHING, work).filter(doc));
        // BLOCK with no contact classes leaves no children at all.
        assertEquals("", filter("BLOCK", null));
        // CLASS(phone) keeps t1 and the person; t2, the classless t3 and the top-level note are
        // dropped.
        assertEquals("tuplet1[status[basic] class contact note] personp1[activities[meeting]]", filter("CLASS(phone)", null));
        // the tuple of a contact class keeps only its contact, class and an empty status note
        assertEquals("tuplet1[status[basic] class contact note] tuplet2[status[note] class contact] "
                + "personp1[activities[meeting]]", filter("CLASS(phone)", work));
        // Once work is allowed by the level too, t2 keeps its full content, timestamp included.
        assertEquals("tuplet1[status[basic] class contact note] tuplet2[status[basic] class contact note timestamp] "
                + "personp1[activities[meeting]]", filter("CLASS(phone;work)", work));
    }

    @Test
    public void negatedLevelsKeepWhatTheyDoNotName() throws Exception {
        // The negation keeps everything except the phone tuple, including the classless tuple and
        // the top-level note.
        assertEquals("tuplet2[status[basic] class contact note timestamp] tuplet3[status[basic]] "
                + "personp1[activities[meeting]] note", filter("/CLASS(phone)", null));
    }

    @Test
    public void blockKeepsOnlyBareContacts() throws Exception {
        // Even BLOCK keeps the reduced form of a tuple whose class is in the contact list.
        assertEquals("tuplet2[status[note] class contact]", filter("BLOCK", work));
        // A contact class that matches no tuple leaves nothing.
        assertEquals("", filter("BLOCK", Arrays.asList("home")));
    }
}
