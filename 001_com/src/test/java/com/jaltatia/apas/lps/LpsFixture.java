package com.jaltatia.apas.lps;

import static org.junit.Assert.assertNotNull;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.presence.dataobject.constants.HandleSubType;
import com.jaltatia.presence.dataobject.space.ComposedDocumentEntry;
import com.jaltatia.presence.dataobject.space.DomainEntry;
import com.jaltatia.presence.dataobject.space.HandleEntry;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;
import com.jaltatia.presence.dataobject.space.UserEntry;
import com.jaltatia.presence.server.PresenceServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.openspaces.core.GigaSpace;

/**
 * Plays the presence server for the LPS: starts the stand-in space "presence" and seeds it with users, their
 * presence handles in one domain and relationships (who watches whom, on which contact list, allowed or not).
 */
public final class LpsFixture {
    public static final String DOMAIN = "lps.example";
    public static final long DOMAIN_ID = 1L;

    private final PresenceServer server = new PresenceServer("presence");

    /**
     * The domain is written first, so the handles of later users refer to an existing DOMAIN_ID.
     */
    public LpsFixture() {
        DomainEntry domain = new DomainEntry();
        domain.setDomainId(DOMAIN_ID);
        domain.setDomainName(DOMAIN);
        space().write(domain);
    }

    public GigaSpace space() {
        return server.getGigaSpace();
    }

    /** A user of uuid and login name, whose presence handle is "login@lps.example". */
    public LpsFixture user(String uuid, String loginName) {
        UserEntry user = new UserEntry();
        user.setUserId(uuid);
        user.setLoginName(loginName);
        // Every user is put in tenant 1.
        user.setTenantId(1L);
        space().write(user);
        HandleEntry handle = new HandleEntry();
        // The handle is the bare login name; its domain comes only from DOMAIN_ID.
        handle.setHandle(loginName);
        handle.setDomainId(DOMAIN_ID);
        handle.setHandleSubType(HandleSubType.JALTATIA_XMPP);
        handle.setUserId(uuid);
        space().write(handle);
        return this;
    }

    /** The watcher has the presentity on its contact list; state is an AccessControlState name, null for default. */
    public PresenceRelationshipEntry relationship(String watcher, String presentity, Long contactListId, String state) {
        PresenceRelationshipEntry entry = new PresenceRelationshipEntry();
        // The id is built from both uuids. Watcher 102 and presentity 101 give "w102_p101", so
        // writing the same pair again reuses that id.
        entry.setId("w" + watcher + "_p" + presentity);
        entry.setWatcherId(watcher);
        entry.setPresentityId(presentity);
        entry.setContactListId(contactListId);
        entry.setAccessControlState(state);
        space().write(entry);
        return entry;
    }

    /** The number of tuples in the presentity's composed document, once it is the number expected (waits up to 5 s). */
    public int composedTuples(String uuid, int expected) throws InterruptedException {
        ComposedDocumentEntry template = new ComposedDocumentEntry();
        template.setPresentityUUID(uuid);
        int found = -1;
        // At most 100 reads 50 ms apart, about 5 s. The loop ends early on the expected count. It
        // returns the last count seen, -1 while there is no document, so a failing assertion shows
        // what was there.
        for (int i = 0; i < 100 && found != expected; i++) {
            Thread.sleep(50);
            ComposedDocumentEntry doc = space().read(template);
            found = doc == null ? -1 : doc.getTuples().size();
        }
        return found;
    }

    /** The LPS's start properties: the data grid's lookup service and the UPM server (smgr.*) on this machine. */
    public static Map<String, String> properties() {
        Map<String, String> properties = new HashMap<String, String>();
        // Without this key the LPS fails to start with a message naming it, as LPSProviderImplTest
        // checks.
        properties.put("ps.datagrid.lus1.ip", "127.0.0.1");
        properties.put("smgr.host", "127.0.0.1");
        properties.put("smgr.naming.port", "1099");
        properties.put("smgr.username", "lps");
        properties.put("smgr.password", "secret");
        return properties;
    }

    public LpsProvider startLps() throws Exception {
        LpsProvider lps = LpsProvider.getLpsProvider();
        lps.start(properties());
        return lps;
    }

    /** Stops the LPS and the server. */
    public void stop() throws Exception {
        // The finally stops the server even when stopping the LPS throws.
        try {
            LpsProvider.getLpsProvider().stop();
        } finally {
            server.stop();
        }
    }

    /** The next n things heard, sorted (listeners may be called on several threads), waiting at most 5 s for each. */
    public static String heard(BlockingQueue<String> heard, int n) throws InterruptedException {
        List<String> next = new ArrayList<String>();
        // Each item gets its own 5 s, so n items may take up to 5n s. A missing one fails the
        // assertion with what was heard so far.
        while (next.size() < n) {
            String one = heard.poll(5, TimeUnit.SECONDS);
            assertNotNull("heard only " + next + " in 5 s", one);
            next.add(one);
        }
        // Sorting makes the result independent of the order in which threads called the listener.
        Collections.sort(next);
        return String.join(", ", next);
    }

    /** A PIDF document of tuples given as id, class, activity (an RPID or availability element name). */
    public static String pidf(String entity, String... tuples) {
        // Values are inserted as they are, so they must not contain quotes, "<" or "&".
        StringBuilder doc = new StringBuilder("<presence xmlns='urn:ietf:params:xml:ns:pidf'"
                + " xmlns:r='urn:ietf:params:xml:ns:pidf:rpid' xmlns:avav='urn:jaltatia:com:presence:rpid:availability'"
                + " entity='" + entity + "'>");
        // Tuples come in threes. pidf(e, "phone", "Phone", "on-the-phone") gives one tuple with id
        // phone. A length that is not a multiple of 3 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tuples.length; i += 3) {
            // available and unavailable belong to the availability namespace. Every other activity
            // is written in the RPID namespace.
            String ns = tuples[i + 2].equals("available") || tuples[i + 2].equals("unavailable") ? "avav:" : "r:";
            doc.append("<tuple id='").append(tuples[i]).append("'><status><basic>open</basic></status><r:class>")
                    .append(tuples[i + 1]).append("</r:class><r:activities><").append(ns).append(tuples[i + 2])
                    .append("/></r:activities></tuple>");
        }
        return doc.append("</presence>").toString();
    }

    /** Keeps what a listener is told, in order, for bounded waits. */
    public static final class Recorder implements PresenceListListener {
        /**
         * Unbounded queues, so a listener call never blocks on add.
         */
        public final BlockingQueue<String> documents = new LinkedBlockingQueue<String>();
        public final BlockingQueue<Subscription.Status> statuses = new LinkedBlockingQueue<Subscription.Status>();
        public final BlockingQueue<String> added = new LinkedBlockingQueue<String>();
        public final BlockingQueue<String> removed = new LinkedBlockingQueue<String>();

        @Override
        public void presenceChanged(Subscription subscription, Presentity presentity, String presenceDoc) {
            documents.add(presentity.getName() + " " + presenceDoc);
        }

        @Override
        public void statusChanged(Subscription subscription, Subscription.Status status, String message) {
            statuses.add(status);
        }

        @Override
        public void entriesAdded(Collection<Subscription> subscriptions) {
            names(subscriptions, added);
        }

        @Override
        public void entriesRemoved(Collection<Subscription> subscriptions) {
            names(subscriptions, removed);
        }

        private static void names(Collection<Subscription> subscriptions, BlockingQueue<String> to) {
            for (Subscription s : subscriptions) {
                // Records the presentity name of each subscription.
                to.add(s.getPresentityID().getName());
            }
        }

        /** The next document (prefixed by the presentity's name), waiting up to 5 s; null if none came. */
        public String next() throws InterruptedException {
            return documents.poll(5, TimeUnit.SECONDS);
        }

        /** The next document that contains the text, skipping others, waiting up to 5 s in all. */
        public String next(String containing) throws InterruptedException {
            // One deadline covers the whole search, not each poll.
            long end = System.currentTimeMillis() + 5000;
            String doc;
            do {
                // Math.max keeps the timeout positive after the deadline has passed. The last poll
                // then waits 1 ms and a null ends the loop.
                doc = documents.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } while (doc != null && !doc.contains(containing));
            return doc;
        }

        public static <T> List<T> drain(BlockingQueue<T> queue, int count) throws InterruptedException {
            List<T> got = new ArrayList<T>();
            T item;
            // Each item waits up to 5 s. Fewer than count are returned once a wait brings nothing.
            while (got.size() < count && (item = queue.poll(5, TimeUnit.SECONDS)) != null) {
                got.add(item);
            }
            return got;
        }
    }
}
