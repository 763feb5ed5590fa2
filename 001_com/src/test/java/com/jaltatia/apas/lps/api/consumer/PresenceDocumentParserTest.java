/*
 * Checks PresenceDocumentParser against documents written by PresenceDocumentBuilder. The tests
 * cover a full round trip, access from outside the package, the command-line main, cleared note
 * and disposition, and inputs outside PIDF. build() supplies each test with three channel tuples,
 * a note and a manual disposition, which the parser counts as five tuples.
 */
package com.jaltatia.apas.lps.api.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.lps.api.Activity;
import com.jaltatia.apas.lps.api.Channel;
import com.jaltatia.apas.lps.api.supplier.PresenceDocumentBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;

import org.jdom.JDOMException;
import org.junit.Test;

public class PresenceDocumentParserTest {

    /**
     * Each call returns a new builder, so a test that changes its builder leaves the other tests
     * unaffected.
     */
    static PresenceDocumentBuilder build() {
        PresenceDocumentBuilder builder = new PresenceDocumentBuilder("pres:alice@example.com");
        // The last argument is the tuple's class. Only the video tuple sets it, to "desk", which
        // getVClass reads back.
        builder.addTuple(Channel.PHONE, Activity.ON_THE_PHONE, "tel:1001", null);
        builder.addTuple(Channel.VIDEO, Activity.ON_THE_PHONE, "sip:alice-video@example.com", "desk");
        builder.addTuple(Channel.ENTERPRISE_IM, Activity.AWAY, "xmpp:alice@example.com", null);
        builder.addNote("At lunch", null);
        builder.addManualDisposition(Activity.BUSY, null);
        return builder;
    }

    @Test
    public void readsBackWhatTheBuilderWrote() throws Exception {
        PresenceDocumentParser parser = new PresenceDocumentParser(build().generate());
        assertEquals("pres:alice@example.com", parser.getEntityURI());
        // The five tuples are phone, video, enterprise IM, the note and the manual disposition.
        assertEquals(5, parser.getTupleCount());
        assertEquals("on-the-phone", parser.getPhoneActivity());
        assertEquals("open", parser.getBasicStatus(parser.getPhoneTuple()));
        // The builder names the phone tuple phone_lps_0.
        assertEquals("phone_lps_0", parser.getTupleId(parser.getPhoneTuple()));
        // video is closed while on the phone
        assertEquals("closed", parser.getBasicStatus(parser.getVideoTuple()));
        assertEquals("desk", parser.getVClass(parser.getVideoTuple()));
        ContactActivity im = parser.getEnterpriseIMActivities().get(0);
        assertEquals("xmpp:alice@example.com", im.getContact());
        assertEquals("away", im.getActivity());
        assertEquals("At lunch", parser.getManualNote());
        assertTrue(parser.hasRetainedManualDisposition());
        assertEquals("busy", parser.getManualDispositionActivity());
        // addManualDisposition was given a null class, yet the tuple reads back with class
        // Jaltatia.LPS, so the builder supplies that class itself.
        assertEquals("Jaltatia.LPS", parser.getVClass(parser.getManualDisposition()));
        // The note's timestamp must be UTC to whole seconds with a trailing Z. A fraction of a
        // second or an offset fails the match.
        assertTrue(parser.getTimestamp(parser.getNoteTuple()).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
    }

    @Test
    public void anApplicationReadsEnterpriseIMActivities() throws Throwable {
        // publicLookup fails with IllegalAccessException unless both ContactActivity and
        // getActivity are public. Narrowing either one therefore fails this test.
        ContactActivity im = new PresenceDocumentParser(build().generate()).getEnterpriseIMActivities().get(0);
        // the public lookup has the access of an application's code, outside this package
        MethodHandle getActivity = MethodHandles.publicLookup().findVirtual(ContactActivity.class, "getActivity",
                MethodType.methodType(String.class));
        assertEquals("away", (String) getActivity.invoke(im));
    }

    @Test
    public void mainPrintsAFile() throws Exception {
        // The file is removed when the JVM exits, not when the test ends.
        File file = File.createTempFile("pidf", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), build().generate().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so an exception from main
        // does not leave later tests printing into the buffer.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            PresenceDocumentParser.main(new String[] { file.getPath() });
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // Lines are matched with \n, so main is expected to end lines with that separator.
        assertTrue(printed, printed.contains("Entity URI: pres:alice@example.com\nTuple Count: 5\n"));
        assertTrue(printed, printed.contains("Enterprise IM Contact: xmpp:alice@example.com Activity: away\n"));
        // The labels are matched letter for letter, so any change to main's wording breaks these
        // checks.
        assertTrue(printed, printed.contains("Note: At lunch\nHas Jaltatia Application Manual Dispostion? true\n"
                + "Manual Disposition: busy\n"));
        // The note tuple's id is jaltatia-application_note.
        assertTrue(printed, printed.contains("Tuple ID: jaltatia-application_note\n"));
    }

    @Test
    public void removedNoteAndDispositionAreNotRetained() throws Exception {
        PresenceDocumentBuilder builder = build();
        builder.addNote(null, null); // replaces the note tuple
        builder.addManualDisposition(null, null);
        PresenceDocumentParser parser = new PresenceDocumentParser(builder.generate());
        // Both tuples stay in the document, so the count is still five and hasNote is true, while
        // the note's text comes back null.
        assertEquals(5, parser.getTupleCount());
        assertTrue(parser.hasNote());
        assertNull(parser.getManualNote());
        assertFalse(parser.hasRetainedManualDisposition());
        assertEquals("available", parser.getManualDispositionActivity());
    }

    @Test
    public void refusesWhatPidfDoesNotAllow() throws Exception {
        // All the failing calls use this one builder. The final count of five shows that none of
        // them added a tuple.
        PresenceDocumentBuilder builder = build();
        // Each call must throw IllegalArgumentException. The cases are an entity of another
        // scheme, an entity without a domain, ON_THE_PHONE on an IM tuple, ON_THE_PHONE as a
        // disposition, a root element in another namespace, and a PIDF root that is not presence.
        for (Runnable wrong : new Runnable[] {
                () -> new PresenceDocumentBuilder("mailto:alice@example.com"),
                () -> new PresenceDocumentBuilder("sip:alice"),
                () -> builder.addTuple(Channel.ENTERPRISE_IM, Activity.ON_THE_PHONE, "xmpp:a@b", null),
                () -> builder.addManualDisposition(Activity.ON_THE_PHONE, null),
                () -> parse("<presence xmlns='urn:other' entity='pres:a@b'/>"),
                () -> parse("<list xmlns='urn:ietf:params:xml:ns:pidf'/>") }) {
            // fail() throws an AssertionError, which the catch does not take, so a call that
            // returns normally ends the test as a failure.
            try {
                wrong.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(5, new PresenceDocumentParser(builder.generate()).getTupleCount());
    }

    /**
     * The constructor's checked exceptions are wrapped in AssertionError so that parse fits a
     * Runnable. An IllegalArgumentException passes through to the caller's catch.
     */
    static void parse(String xml) {
        try {
            new PresenceDocumentParser(xml);
        } catch (IOException | JDOMException e) {
            throw new AssertionError(e);
        }
    }
}
