/*
 * Checks PantherUsrMgmtClient against the USERS data: reading a user by login, updating one and
 * reading the stored row back, null for an unknown login or id, and listing an enum type.
 */
package com.jaltatia.apas.pantherclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;
import com.jaltatia.coreservice.persistence.comm.CsHandleSubTypeEnum;
import com.jaltatia.coreservice.persistence.user.CsUser;

import java.util.Arrays;

import org.junit.Test;

public class PantherUsrMgmtClientTest {

    @Test
    public void readsAndUpdatesUsersAndListsEnumTypes() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), PantherAclClientTest.USERS);
        PantherUsrMgmtClient client = PantherUsrMgmtClient.getInstance(PantherAclClientTest.config());

        CsUser alice = client.getUserByLoginname("alice");
        assertEquals(Long.valueOf(1), alice.getId());
        assertEquals("Alice", alice.getDisplayName());
        alice.setDisplayName("Alice Liddell");
        alice.setIsEnabled(false);
        // The returned user is the stored one. The row check then shows the new name, and
        // isenabled reads "f".
        assertEquals("alice", client.updateUser(alice).getLoginName());
        assertEquals(Arrays.asList("alice Alice Liddell f", "bob Bob t"),
                PantherAclClientTest.rows("SELECT loginname, displayname, isenabled FROM csuser ORDER BY id"));

        // An unknown login gives null, not an exception.
        assertNull(client.getUserByLoginname("nobody"));
        alice.setId(99L);
        // An id with no row makes the update return null.
        assertNull(client.updateUser(alice));

        // Each enum value prints as id:name, in id order.
        assertEquals("[1:jabber, 2:username]", client.getEnumTypes(CsHandleSubTypeEnum.class).toString());
    }
}
