/*
 * Checks that a flat view of a list lifts the members of a nested list into it. NestedLists makes
 * the buddies list contain the work list while nested is true, and the test watches what the flat
 * view reports when the nesting goes away.
 */
package com.jaltatia.apas.localdb;

import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.jdbc.JDBCWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class FlatListStorageTest {

    /** The database's lists, where buddies also holds the list work while {@code nested} is set (no column of the schema holds a sub-list). */
    static class NestedLists extends RLstorageDB {
        boolean nested = true;

        NestedLists(JDBCWrapper jdbc) {
            super(jdbc);
        }

        /**
         * Adds work to a copy of the content from super, not to the list super returned.
         */
        @Override
        public List<EntityDB> getRListContent(ListDB list, UserDB user, boolean flatten) {
            List<EntityDB> content = new ArrayList<EntityDB>(super.getRListContent(list, user, flatten));
            if (nested && list.getId() == 10) {
                content.add(new ListDB(11, "work"));
            }
            return content;
        }
    }

    @Test
    public void liftsTheMembersOfSubListsOnceAndDropsThemWithTheSubList() throws Exception {
        JDBCWrapper jdbc = Lists.load();
        try {
            NestedLists lists = new NestedLists(jdbc);
            UserDB alice = lists.getUserByName("alice");
            // as ListStorageFactory.getFlatListStorage joins them
            ListStorageImpl storage = new ListStorageImpl(new ReplicationListMonitor(null, lists), lists, alice);
            FlatListStorage flat = new FlatListStorage(storage);
            BlockingQueue<String> calls = Lists.queue();
            ListDB buddies = lists.getDefaultRList(alice);
            flat.subscribe(buddies, new Lists.Recorder("flat", calls));
            // buddies holds bob and carol directly; work adds carol, dave and bob, and each name
            // shows only once.
            assertEquals("[flat +[bob, carol, dave]]", calls.toString());

            lists.nested = false;
            // Without work, only dave is removed, since bob and carol are still direct members.
            storage.listUpdated(buddies);
            assertEquals("[flat +[bob, carol, dave], flat -[dave]]", calls.toString());
        } finally {
            jdbc.close();
        }
    }
}
