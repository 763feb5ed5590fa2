/*
 * Checks instant messaging between fixture users through the LPS's ImManager and a user's IM
 * supplier. It covers delivery to a user's own listener and to a listener registered for a thread
 * id, the chat states composing, paused and gone, and the error returned for an unknown recipient.
 * A fresh fixture and LPS are started before each test and stopped after, so listeners registered
 * in one test do not reach the next. Heard turns each callback into one line of text in its queue,
 * which the tests read through the fixture's heard helper.
 */
package com.jaltatia.apas.lps.impl.im;

import static com.jaltatia.apas.lps.LpsFixture.heard;
import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.presence.dataobject.constants.ChatState;
import com.jaltatia.presence.dataobject.constants.MessageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImManagerImplTest {

    private LpsFixture fixture;
    private LpsProvider lps;

    @Before
    public void start() throws Exception {
        fixture = new LpsFixture().user("1", "alice").user("2", "bob").user("3", "carol");
        lps = fixture.startLps();
    }

    @After
    public void stop() throws Exception {
        fixture.stop();
    }

    /** Writes down what it hears: what, on which thread, from whom (and the text). */
    static class Heard extends LinkedBlockingQueue<String> implements ImListener {
        /**
         * Holds the session of the last received message, so a test can reply on the very session
         * the listener was given.
         */
        ImSession session;

        public void onImReceived(ImSession s, String from, String message) {
            session = s;
            // Line form: kind, thread id, sender, text, e.g. "im t1 alice hello".
            add("im " + s.getThreadId() + " " + from + " " + message);
        }

        public void onImErrorReceived(ImSession s, String from, String message, MessageType type) {
            // Errors begin with the MessageType's name, e.g. "ERROR_OFFLINE t2 nobody anyone?".
            add(type + " " + s.getThreadId() + " " + from + " " + message);
        }

        public void onImComposing(ImSession s, String from) {
            add("composing " + s.getThreadId() + " " + from);
        }

        public void onImPause(ImSession s, String from) {
            add("paused " + s.getThreadId() + " " + from);
        }

        public void onImGone(ImSession s, String from) {
            add("gone " + s.getThreadId() + " " + from);
        }
    }

    @Test
    public void sendsMessagesAndDeliversThemChatStatesAndErrors() throws Exception {
        // Users are looked up by full address, while sessions and recipient lists use login names.
        User alice = lps.getUser("alice@lps.example"), bob = lps.getUser("bob@lps.example");
        Heard toBob = new Heard(), onThread = new Heard();
        bob.subscribeForIm(toBob);
        ImManager im = lps.getImManager();
        // The listener for thread t2 hears messages on that thread for recipients that have no
        // listener of their own.
        im.subscribeForImWithThreadId("t2", onThread);

        // a session names its participants by login name, as the sessions the listeners are given do
        ImSession session = new ImSession("alice", Collections.singletonList("bob"), "t1");
        // An ACTIVE message with text reaches bob's listener as an im line on thread t1, naming
        // alice as sender.
        im.sendMessage(session, alice, ChatState.ACTIVE, "hello");
        assertEquals("im t1 alice hello", heard(toBob, 1));
        // Non-ACTIVE states sent with null text reach bob as composing, paused and gone callbacks,
        // in the order they were sent.
        for (ChatState state : Arrays.asList(ChatState.COMPOSING, ChatState.PAUSED, ChatState.GONE)) {
            im.sendMessage(alice, Collections.singletonList("bob"), "t1", state, null);
        }
        assertEquals("composing t1 alice", heard(toBob, 1));
        assertEquals("paused t1 alice", heard(toBob, 1));
        assertEquals("gone t1 alice", heard(toBob, 1));
        // Sending through alice's IM supplier delivers the same way as sending through the
        // manager.
        alice.getImSupplier().sendMessage(alice, Collections.singletonList("bob"), "t1", "via supplier");
        assertEquals("im t1 alice via supplier", heard(toBob, 1));

        // carol has no listener of her own: the thread's hears her message; the unknown one comes back as an error
        im.sendMessage(alice, Collections.singletonList("carol"), "t2", ChatState.ACTIVE, "to carol");
        assertEquals("im t2 alice to carol", heard(onThread, 1));
        // For an unknown recipient an ERROR_OFFLINE is reported to the thread's listener, with the
        // recipient as sender and the original text.
        im.sendMessage(alice, Collections.singletonList("nobody"), "t2", ChatState.ACTIVE, "anyone?");
        assertEquals("ERROR_OFFLINE t2 nobody anyone?", heard(onThread, 1));
        // Neither the message to carol nor the one to nobody reached bob's listener.
        assertEquals(0, toBob.size());
    }

    @Test
    public void aReplyOnAReceivedSessionReachesItsSender() throws Exception {
        User alice = lps.getUser("alice@lps.example"), bob = lps.getUser("bob@lps.example");
        Heard toAlice = new Heard(), toBob = new Heard();
        alice.subscribeForIm(toAlice);
        bob.subscribeForIm(toBob);
        lps.getImManager().sendMessage(alice, Collections.singletonList("bob"), "t3", ChatState.ACTIVE, "hello");
        assertEquals("im t3 alice hello", heard(toBob, 1));

        // bob replies on the session he received, which came from alice on thread t3, and the
        // reply reaches alice on that same thread.
        lps.getImManager().sendMessage(toBob.session, bob, ChatState.ACTIVE, "hi back");
        assertEquals("im t3 bob hi back", heard(toAlice, 1));
    }
}
