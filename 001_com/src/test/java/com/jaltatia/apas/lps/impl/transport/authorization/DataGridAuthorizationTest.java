/*
 * Checks alice's authorization list as the LPS reads it from relationships in the fixture space,
 * how changes to the list are written back, and which listener callbacks they raise. Each test
 * writes its relationships, and where needed a system default, before calling start(), so the
 * initial state is what the LPS finds when it starts. All three listeners add lines to the single
 * heard queue, so the assertions cover requests, item changes and default changes together.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import static com.jaltatia.apas.lps.LpsFixture.heard;
import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.lps.LpsFixture;
import com.jaltatia.apas.lps.api.AuthorizationList;
import com.jaltatia.apas.lps.api.AuthorizationList.ACL;
import com.jaltatia.apas.lps.api.AuthorizationList.ACL_LEVEL;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.AuthorizationRequestListener;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

public class DataGridAuthorizationTest {

    private final LpsFixture fixture = new LpsFixture().user("1", "alice").user("2", "bob").user("3", "carol");
    private User alice;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    /**
     * Adds "request <watcher>" when a watcher has to wait for alice's confirmation.
     */
    private final AuthorizationRequestListener requests = a -> heard.add("request " + a.getWatcherId().getName());
    private final AuthorizationListChangeListener changes =
            (a, type) -> heard.add(type + " " + a.getWatcherId().getName() + " " + a.getLevels().values());
    private final DefaultAuthorizationChangeListener defaults =
            (a, type) -> heard.add(type + " default " + a.getLevels().values());

    /** Starts the LPS on what the server holds; alice listens. */
    private void start() throws Exception {
        alice = fixture.startLps().getUser("alice@lps.example");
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
        // The fixture is stopped even when start() never ran.
        fixture.stop();
    }

    /**
     * Renders each item as "level name acl" and sorts the lines, so the list's own order does not
     * matter.
     */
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
        // bob's relationship has no access state, so it follows alice's default and is not listed
        // as an item. carol's CONFIRM raises a request as soon as the LPS starts.
        fixture.relationship("2", "1", null, null);
        fixture.relationship("3", "1", null, "CONFIRM");
        start();
        assertEquals("request carol@lps.example", heard(heard, 1));
        AuthorizationList list = alice.getAuthorizationList();
        assertEquals("USER carol@lps.example CONFIRM", items(list)); // bob follows the default (allow)

        // Three changes made on the list object are applied together by setAuthorizationList. DENY
        // is reported as BLOCKED, ALLOW as ALLOWED, and the user default, named UD, as CONFIRM.
        list.modify(new AuthorizationList.Item(ACL_LEVEL.USER, "carol@lps.example", ACL.ALLOW));
        list.add(new AuthorizationList.Item(ACL_LEVEL.USER, "bob@lps.example", ACL.DENY));
        list.setUserDefault(new AuthorizationList.Item(ACL_LEVEL.USER_DEFAULT, "UD", ACL.CONFIRM));
        alice.setAuthorizationList(list);
        assertEquals("UPDATED bob@lps.example [BLOCKED], UPDATED carol@lps.example [ALLOWED], "
                + "UPDATED default [CONFIRM]", heard(heard, 3));
        // A single item is set by watcher name and the ACL's string form. CONFIRM puts bob into
        // PENDING and raises a fresh request for him.
        alice.setAuthorizationListItem("bob@lps.example", ACL.CONFIRM.toString());
        assertEquals("UPDATED bob@lps.example [PENDING], request bob@lps.example", heard(heard, 2));
        assertEquals("USER bob@lps.example CONFIRM, USER carol@lps.example ALLOW, USER_DEFAULT UD CONFIRM",
                items(alice.getAuthorizationList()));
    }

    @Test
    public void watchersWithoutARuleOfTheirOwnFollowTheSystemDefault() throws Exception {
        // A relationship entry with id SD and only an access state is written as the system
        // default, here CONFIRM.
        PresenceRelationshipEntry systemDefault = new PresenceRelationshipEntry();
        systemDefault.setId("SD");
        systemDefault.setAccessControlState("CONFIRM");
        fixture.space().write(systemDefault);
        // bob has no state of his own, so the system default makes him pending and a request is
        // raised. He is listed as CONFIRM next to the SYSTEM_DEFAULT item.
        fixture.relationship("2", "1", null, null);
        start();
        assertEquals("request bob@lps.example", heard(heard, 1));
        assertEquals("SYSTEM_DEFAULT SD CONFIRM, USER bob@lps.example CONFIRM", items(alice.getAuthorizationList()));
        assertEquals("[PENDING]", alice.getAuthorizationList(User.AuthorizationListType.ALL).get(0).getLevels()
                .values().toString());
    }
}
