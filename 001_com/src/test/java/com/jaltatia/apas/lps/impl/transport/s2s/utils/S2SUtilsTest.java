/*
 * Exercises the S2S transport helpers: MessageParser.parseNotify on SIP NOTIFY requests,
 * AdhocListHelper's ad hoc list XML builders, and the settings readers of BatchHandler,
 * ThrottleHandler and PeriodicRetryParamHandler. The NOTIFY requests are written as raw text and
 * parsed by the JAIN-SIP stack. The part and notify helpers compose a multipart/related body from
 * an RLMI list and PIDF documents, so each case can change one piece (content type, boundary, an
 * attribute) and check whether parsing succeeds, returns null or throws PresenceParsingException.
 * The handler checks feed valid, out-of-range, non-numeric and null values in turn and read back
 * what each handler kept.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.lps.exceptions.PresenceParsingException;
import com.jaltatia.apas.lps.impl.transport.NotificationEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sip.SipFactory;
import javax.sip.message.Request;

import org.junit.Test;

public class S2SUtilsTest {

    /**
     * One presentity with a single tuple "t1" whose basic status is open; after parsing, the
     * checks look up this entity URI and this tuple id.
     */
    static final String PIDF = "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"pres:bob@example.com\">"
            + "<tuple id=\"t1\"><status><basic>open</basic></status></tuple></presence>";

    /**
     * A full-state list: bob's instance is active and has a cid, carol's is terminated with reason
     * "rejected". Parsing should put bob in the added URIs and carol, with her reason, in the
     * terminated map.
     */
    static final String RLMI = "<list xmlns=\"urn:ietf:params:xml:ns:rlmi\" uri=\"sip:adhoc@127.0.0.1\" version=\"1\""
            + " fullState=\"true\"><resource uri=\"pres:bob@example.com\"><instance id=\"1\" state=\"active\""
            + " cid=\"bob1@127.0.0.1\"/></resource><resource uri=\"pres:carol@example.com\"><instance id=\"2\""
            + " state=\"terminated\" reason=\"rejected\"/></resource></list>";

    /**
     * Opens with the boundary "b1", then the headers, a blank line, an XML declaration and the
     * document; type picks the subtype, so "rlmi" gives application/rlmi+xml. No closing delimiter
     * is written, so callers append "--b1--\r\n" when the body should end there.
     */
    static String part(String type, String xml) {
        return "--b1\r\nContent-Transfer-Encoding: binary\r\nContent-Type: application/" + type
                + "+xml;charset=\"UTF-8\"\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + xml + "\r\n";
    }

    /** A NOTIFY of the resource list server, made and parsed by the JAIN-SIP reference implementation. */
    static Request notify(String contentType, String body) throws Exception {
        // setPathName("gov.nist") selects the reference implementation for the factories created
        // from this SipFactory afterwards.
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        // A null contentType leaves the Content-Type header out entirely. Content-Length counts
        // UTF-8 bytes rather than chars, so the parser reads exactly the body.
        String message = "NOTIFY sip:lps@127.0.0.1:5070 SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK776sgdkse\r\n"
                + "From: <sip:adhoc@127.0.0.1>;tag=zpNctbZq\r\nTo: <sip:lps@127.0.0.1>;tag=ie4hbb8t\r\n"
                + "Call-ID: 5fa1@127.0.0.1\r\nCSeq: 2 NOTIFY\r\nMax-Forwards: 70\r\nEvent: presence\r\n"
                + "Subscription-State: active;expires=3600\r\n"
                + (contentType == null ? "" : "Content-Type: " + contentType + "\r\n")
                + "Content-Length: " + body.getBytes("UTF-8").length + "\r\n\r\n" + body;
        // Parses the text into a Request, as if it had been received.
        return factory.createMessageFactory().createRequest(message);
    }

    /**
     * The type parameter names RLMI as the root part, and boundary=b1 matches the delimiter that
     * part writes.
     */
    static final String MULTIPART = "multipart/related;type=\"application/rlmi+xml\";boundary=b1";

    @Test
    public void parsesAMultipartNotify() throws Exception {
        // The body is the RLMI part, then the PIDF part, then the closing delimiter.
        ParsedNotifyMessage parsed = MessageParser.parseNotify(
                notify(MULTIPART, part("rlmi", RLMI) + part("pidf", PIDF) + "--b1--\r\n"));
        assertTrue(parsed.isRlmiPresent());
        assertEquals(Collections.singleton("pres:bob@example.com"), parsed.getAddedUris());
        assertEquals(Collections.singletonMap("pres:carol@example.com", "rejected"), parsed.getTerminatedUris());
        // Only bob has a PIDF part, so a single notification event is expected.
        assertEquals(1, parsed.getNotificationEvents().size());
        NotificationEvent event = parsed.getNotificationEvents().iterator().next();
        assertEquals("pres:bob@example.com", event.getPresentityURI());
        // getRpid gives the parsed presence element; finding its tuple child in the same namespace
        // with id "t1" shows the PIDF body came through intact.
        assertEquals("t1", event.getRpid().getChild("tuple", event.getRpid().getNamespace()).getAttributeValue("id"));
    }

    @Test
    public void notifyWithoutListOrBodyOrBoundary() throws Exception {
        // A multipart body with only a PIDF part still parses, with isRlmiPresent false. Replacing
        // bob with dave proves the event's URI came from this body.
        ParsedNotifyMessage single = MessageParser.parseNotify(notify(MULTIPART, part("pidf",
                PIDF.replace("bob@", "dave@")) + "--b1--\r\n"));
        assertFalse(single.isRlmiPresent());
        assertEquals("pres:dave@example.com", single.getNotificationEvents().iterator().next().getPresentityURI());
        // No Content-Type and an empty body give null, not an exception.
        assertNull(MessageParser.parseNotify(notify(null, "")));
        // A multipart type without a boundary parameter also gives null.
        assertNull(MessageParser.parseNotify(notify("multipart/related", part("pidf", PIDF))));
        // Each body must throw PresenceParsingException: a bare PIDF document not wrapped as a
        // part, an RLMI part whose active instance lacks its cid, an RLMI part without fullState,
        // and a PIDF part cut off after "<presence".
        for (String body : new String[] { PIDF, part("rlmi", RLMI.replace(" cid=\"bob1@127.0.0.1\"", "")),
                part("rlmi", RLMI.replace(" fullState=\"true\"", "")), part("pidf", "<presence") }) {
            try {
                MessageParser.parseNotify(notify(MULTIPART, body));
                // The body is the failure message, so a wrongly accepted case shows which body it
                // was.
                fail(body);
            } catch (PresenceParsingException expected) {
            }
        }
    }

    @Test
    public void buildsAdhocLists() {
        String list = "<?xml version=\"1.0\" ?><adhoclist uri=\"sip:adhoc@127.0.0.1\" name=\"buddies\">";
        // The shared prefix shows that every builder writes the same XML declaration and adhoclist
        // attributes. Create wraps each resource in a create element.
        assertEquals(list + "<create><resource uri=\"pres:bob@example.com\"/></create></adhoclist>",
                AdhocListHelper.getCreateAdhl("sip:adhoc@127.0.0.1", "buddies", Arrays.asList("pres:bob@example.com")));
        // A null resource list gives an empty add or delete element rather than an error.
        assertEquals(list + "<add/></adhoclist>", AdhocListHelper.getAddAdhl("sip:adhoc@127.0.0.1", "buddies", null));
        assertEquals(list + "<delete/></adhoclist>", AdhocListHelper.getDeleteAdhl("sip:adhoc@127.0.0.1", "buddies", null));
        // getAdhl writes add before delete, with each list in input order.
        assertEquals(list + "<add><resource uri=\"pres:a@x\"/><resource uri=\"pres:b@x\"/></add>"
                + "<delete><resource uri=\"pres:c@x\"/></delete></adhoclist>", AdhocListHelper.getAdhl(
                "sip:adhoc@127.0.0.1", "buddies", Arrays.asList("pres:a@x", "pres:b@x"), Arrays.asList("pres:c@x")));
        try {
            // Two empty lists are refused with IllegalArgumentException, unlike the null lists
            // above, which gave empty elements.
            AdhocListHelper.getAdhl("sip:adhoc@127.0.0.1", "buddies", Collections.<String>emptyList(),
                    Collections.<String>emptyList());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Returns a mutable one-entry HashMap. HashMap accepts a null value, which stands for a
     * setting that has no value.
     */
    static Map<String, String> props(String key, String value) {
        Map<String, String> props = new HashMap<String, String>();
        props.put(key, value);
        return props;
    }

    @Test
    public void handlersReadTheirSettingsWithinLimits() {
        BatchHandler batch = new BatchHandler();
        int[] configured = new int[4];
        // The same handler reads each value in turn. 1000 is kept, while 255, "many" and null each
        // leave 0 configured, so a rejected value does not keep the earlier 1000.
        String[] values = { "1000", "255", "many", null };
        for (int i = 0; i < values.length; i++) {
            batch.readBatchSize(props("batch", values[i]));
            configured[i] = batch.getConfiguredBatchSize();
        }
        assertTrue(Arrays.equals(new int[] { 1000, 0, 0, 0 }, configured));
        // Setting 100 reads back as 256, so smaller sizes are raised to 256; 1000 is kept as is.
        batch.setBatchSize(100);
        assertEquals(256, batch.getBatchSize());
        batch.setBatchSize(1000);
        assertEquals(1000, batch.getBatchSize());

        ThrottleHandler throttle = new ThrottleHandler();
        // 0.5 is kept. Then "0.001", "fast" and null each read back as 0.
        throttle.readThrottleValue(props("throttle", "0.5"));
        assertEquals(0.5, throttle.getConfiguredThrottleValue(), 0);
        for (String value : new String[] { "0.001", "fast", null }) {
            throttle.readThrottleValue(props("throttle", value));
            assertEquals(0, throttle.getConfiguredThrottleValue(), 0);
        }

        PeriodicRetryParamHandler retry = new PeriodicRetryParamHandler();
        retry.readReconnectPeriod(props("reconnectAttemptPeriod", "5000"));
        assertEquals(5000, retry.getReconnectPeriod());
        for (String value : new String[] { "0", "soon", null }) {
            // Each round first resets the period to 5000, so the 60000 read back must come from
            // the bad value itself ("0", "soon" or null) and not from a value left by the previous
            // round.
            retry.readReconnectPeriod(props("reconnectAttemptPeriod", "5000"));
            retry.readReconnectPeriod(props("reconnectAttemptPeriod", value));
            assertEquals(60000, retry.getReconnectPeriod());
        }
    }
}
