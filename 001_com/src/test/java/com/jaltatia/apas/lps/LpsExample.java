package com.jaltatia.apas.lps;

import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.apas.lps.api.supplier.SupplierListener;
import com.jaltatia.presence.dataobject.constants.MessageType;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An application on the LPS: the presence server's stand-in is seeded with alice and bob (bob has alice on his
 * contact list), alice publishes her presence, bob subscribes to it and prints what he receives; alice publishes
 * again; bob subscribes for instant messages, alice sends him one and he prints what arrives; then everything stops.
 */
public final class LpsExample {
    public static void main(String[] args) throws Exception {
        LpsFixture server = new LpsFixture().user("101", "alice").user("102", "bob");
        // Bob (102) watches alice (101) on contact list 500. The null state leaves the
        // relationship at the default access control state.
        server.relationship("102", "101", 500L, null);
        try {
            // The LPS starts inside the try, so a failed start still reaches server.stop() in the
            // finally block.
            LpsProvider lps = server.startLps();
            System.out.println("LPS " + lps.getStatus() + ", presence server " + lps.getPsVersion());

            User alice = lps.getUser("alice");
            PresenceSupplier supplier = alice.getPresenceSupplier();
            // The listener is set before the first publish so that the outcome of that publication
            // can reach it.
            supplier.setPublisherListener(new SupplierListener() {
                public void publishedOK(String entityTag, Date expiration) {
                    System.out.println("alice published, entity tag " + entityTag + ", expires " + expiration);
                }

                public void publishError(Exception e) {
                    System.out.println("alice's publication failed: " + e);
                }

                public void expired() {
                    System.out.println("alice's publication expired");
                }
            });
            String handle = lps.toIpsID("alice");
            // Tuples are passed in threes: id "phone", class "Phone" and activity "on-the-phone",
            // which pidf writes in the RPID namespace. The 60 is the expiry handed to publish.
            supplier.publish(LpsFixture.pidf(handle, "phone", "Phone", "on-the-phone"), 60);

            User bob = lps.getUser("bob");
            LpsFixture.Recorder received = new LpsFixture.Recorder();
            // Level.ALL is the widest level bob can ask for. The Recorder keeps every document the
            // subscription delivers.
            Subscription subscription = bob.getPresenceConsumer().createSubscription(alice, Level.ALL, received);
            // The subscription is set to end one minute from now.
            subscription.subscribe(new Date(System.currentTimeMillis() + 60000));
            // next(text) skips documents that lack the activity, so a document delivered before
            // the publication lands is not printed. It gives null if no match arrives within 5 s.
            System.out.println("bob receives: " + received.next("on-the-phone"));

            // The same tuple id is published with activity "available", which pidf places in the
            // availability namespace instead.
            supplier.publish(LpsFixture.pidf(handle, "phone", "Phone", "available"), 60);
            System.out.println("bob receives: " + received.next("available"));
            subscription.unsubscribe();
            System.out.println("bob's subscription: " + subscription.getStatus());

            // The listener may be called on another thread, so messages pass through a blocking
            // queue that main polls.
            BlockingQueue<String> ims = new LinkedBlockingQueue<String>();
            bob.subscribeForIm(new ImListener() {
                public void onImReceived(ImSession session, String from, String message) {
                    ims.add("message from " + from + " (thread " + session.getThreadId() + "): " + message);
                }

                public void onImErrorReceived(ImSession session, String from, String message, MessageType type) {
                    ims.add(type + " from " + from + ": " + message);
                }

                public void onImComposing(ImSession session, String from) { // alice sends no chat states
                }

                public void onImPause(ImSession session, String from) {
                }

                public void onImGone(ImSession session, String from) {
                }
            });
            // Alice sends to bob by login name on thread id "chat-1". The printed thread id is
            // read from the session the listener receives.
            alice.getImSupplier().sendMessage(alice, Collections.singletonList("bob"), "chat-1", "Lunch at noon?");
            // poll gives null after 5 s with nothing received, and that null is printed as is.
            System.out.println("bob receives: " + ims.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }
}
