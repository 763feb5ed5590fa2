package com.jaltatia.apas.lps;

import static org.junit.Assert.assertNotNull;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.presence.dataobject.constants.HandleSubType;
import com.jaltatia.presence.dataobject.space.DomainEntry;
import com.jaltatia.presence.dataobject.space.HandleEntry;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;
import com.jaltatia.presence.dataobject.space.UserEntry;
import com.jaltatia.presence.server.PresenceServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Issue 11's fixture (instant messages, authorization): the presence server stand-in with users 1, 2, 3 ... of the
 * given login names and their XMPP handles login@xmpp.example, and the LPS started on it (smgr.* on this machine).
 * The server runs from construction, the LPS from start(); stop() stops both.
 */
public final class ImAuthFixture {
    public static final String DOMAIN = "xmpp.example";

    public final PresenceServer server = new PresenceServer("presence");
    public final LpsProvider lps = LpsProvider.getLpsProvider();

    public ImAuthFixture(String... logins) {
        DomainEntry domain = new DomainEntry();
        domain.setDomainId(1L);
        domain.setDomainName(DOMAIN);
        server.getGigaSpace().write(domain);
        for (int i = 0; i < logins.length; i++) {
            UserEntry user = new UserEntry();
            user.setUserId(String.valueOf(i + 1));
            user.setLoginName(logins[i]);
            server.getGigaSpace().write(user);
            HandleEntry handle = new HandleEntry();
            handle.setHandle(logins[i]);
            handle.setDomainId(1L);
            handle.setHandleSubType(HandleSubType.JALTATIA_XMPP);
            handle.setUserId(user.getUserId());
            server.getGigaSpace().write(handle);
        }
    }

    /** Starts the LPS (write what it must find at its start into server.getGigaSpace() before). */
    public ImAuthFixture start() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("ps.datagrid.lus1.ip", "127.0.0.1");
        props.put("smgr.host", "127.0.0.1");
        props.put("smgr.naming.port", "1099");
        props.put("smgr.username", "lps");
        props.put("smgr.password", "secret");
        try {
            lps.start(props);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return this;
    }

    public User user(String login) throws Exception {
        return lps.getUser(login + "@" + DOMAIN);
    }

    public void stop() throws Exception {
        try {
            lps.stop();
        } finally {
            server.stop();
        }
    }

    /** What the server holds on whether the watcher may watch the presentity (state null: the defaults decide). */
    public void relationship(String id, String presentity, String watcher, String state) {
        PresenceRelationshipEntry entry = new PresenceRelationshipEntry();
        entry.setId(id);
        entry.setPresentityId(presentity);
        entry.setWatcherId(watcher);
        entry.setAccessControlState(state);
        server.getGigaSpace().write(entry);
    }

    /** The next n things heard, sorted (listeners may be called on several threads), waiting at most 5 s for each. */
    public static String heard(BlockingQueue<String> heard, int n) throws InterruptedException {
        List<String> next = new ArrayList<String>();
        while (next.size() < n) {
            String one = heard.poll(5, TimeUnit.SECONDS);
            assertNotNull("heard only " + next + " in 5 s", one);
            next.add(one);
        }
        Collections.sort(next);
        return String.join(", ", next);
    }
}
