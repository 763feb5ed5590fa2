package com.jaltatia.apas.lps.impl.transport.authorization;

import static com.jaltatia.apas.lps.ImAuthFixture.heard;
import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.lps.ImAuthFixture;
import com.jaltatia.apas.lps.api.AuthorizationList;
import com.jaltatia.apas.lps.api.AuthorizationList.ACL;
import com.jaltatia.apas.lps.api.AuthorizationList.ACL_LEVEL;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.AuthorizationRequestListener;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

public class DataGridAuthorizationTest {

    private final ImAuthFixture fixture = new ImAuthFixture("alice", "bob", "carol");
    private User alice;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private final AuthorizationRequestListener requests = a -> heard.add("request " + a.getWatcherId().getName());
    private final AuthorizationListChangeListener changes =
            (a, type) -> heard.add(type + " " + a.getWatcherId().getName() + " " + a.getLevels().values());
    private final DefaultAuthorizationChangeListener defaults =
            (a, type) -> heard.add(type + " default " + a.getLevels().values());

    /** Starts the LPS on what the server holds; alice listens. */
    private void start() throws Exception {
        alice = fixture.start().user("alice");
        alice.addAuthorizationRequestListener(requests);
        alice.addAuthorizationListChangeListener(changes);
        alice.addDefaultAuthorizationChangeListener(defaults);
    }

    @After
    public void stop() throws Exception {
        if (alice != null) { // the LPS keeps listeners from one start to the next
            alice.removeAuthorizationRequestsListener(requests);
            alice.removeAuthorizationListChangeListener(changes);
            alice.removeDefaultAuthorizationChangeListener(defaults);
        }
        fixture.stop();
    }

    private static String items(AuthorizationList list) {
        List<String> items = new ArrayList<String>();
        for (AuthorizationList.Item item : list.getAuthorizationList()) {
            items.add(item.aclLevel + " " + item.username + " " + item.acl);
        }
        Collections.sort(items);
        return String.join(", ", items);
    }

    @Test
    public void readsAndChangesWhoMayWatchWithTheUsersDefaultAndTellsListeners() throws Exception {
        fixture.relationship("w2_p1", "1", "2", null);
        fixture.relationship("w3_p1", "1", "3", "CONFIRM");
        start();
        assertEquals("request carol@xmpp.example", heard(heard, 1));
        AuthorizationList list = alice.getAuthorizationList();
        assertEquals("USER carol@xmpp.example CONFIRM", items(list)); // bob follows the default (allow)

        list.modify(new AuthorizationList.Item(ACL_LEVEL.USER, "carol@xmpp.example", ACL.ALLOW));
        list.add(new AuthorizationList.Item(ACL_LEVEL.USER, "bob@xmpp.example", ACL.DENY));
        list.setUserDefault(new AuthorizationList.Item(ACL_LEVEL.USER_DEFAULT, "UD", ACL.CONFIRM));
        alice.setAuthorizationList(list);
        assertEquals("UPDATED bob@xmpp.example [BLOCKED], UPDATED carol@xmpp.example [ALLOWED], "
                + "UPDATED default [CONFIRM]", heard(heard, 3));
        alice.setAuthorizationListItem("bob@xmpp.example", ACL.CONFIRM.toString());
        assertEquals("UPDATED bob@xmpp.example [PENDING], request bob@xmpp.example", heard(heard, 2));
        assertEquals("USER bob@xmpp.example CONFIRM, USER carol@xmpp.example ALLOW, USER_DEFAULT UD CONFIRM",
                items(alice.getAuthorizationList()));
    }

    @Test
    public void watchersWithoutARuleOfTheirOwnFollowTheSystemDefault() throws Exception {
        fixture.relationship("SD", null, null, "CONFIRM");
        fixture.relationship("w2_p1", "1", "2", null);
        start();
        assertEquals("request bob@xmpp.example", heard(heard, 1));
        assertEquals("SYSTEM_DEFAULT SD CONFIRM, USER bob@xmpp.example CONFIRM", items(alice.getAuthorizationList()));
        assertEquals("[PENDING]", alice.getAuthorizationList(User.AuthorizationListType.ALL).get(0).getLevels()
                .values().toString());
    }
}
