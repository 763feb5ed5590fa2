/*
 * Checks SymmetricFilterImpl on its own, with no RMI in between. One listener for csuser records
 * each callback and collects the events it is given. load writes the SymmetricDS node rows with
 * the given initial-load flag and two csuser rows. It then commits a batch carrying the node's
 * security row, which the comment inside it calls the initial load's last batch. The tests check
 * an event's type, keys and columns, and the old data the filter reads from the database. They
 * also check that nothing is reported while the flag is 1, and that a rollback reports only its
 * id.
 */
package com.jaltatia.apas.replica.filter;

import static com.jaltatia.apas.replica.filter.SymmetricHostExample.USER_COLUMNS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.RowEvent;
import com.jaltatia.apas.replica.filter.SymmetricHostExample.Batch;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SymmetricFilterImplTest {

    private static final String[] ID = {"id"};

    /**
     * Filled by the listener: calls in the order the callbacks arrive, and events from each
     * pre-commit, in row order.
     */
    private final List<String> calls = new ArrayList<String>();
    private final List<RowEvent> events = new ArrayList<RowEvent>();
    /**
     * Unlike the one from SymmetricHostExample.plugIn, this filter is never activated here. Only
     * the security batch in load can make it active.
     */
    private final SymmetricFilterImpl filter = new SymmetricFilterImpl();

    @Before
    public void setUp() throws Exception {
        filter.setJdbcTemplate(SymmetricHostExample.localDatabase());
        filter.addBatchListener(new DBBatchListener() {
            public void onBatchPreCommit(long id, List<RowEvent> list) {
                calls.add("pre " + id);
                events.addAll(list);
            }

            public void onBatchPostCommit(long id, List<RowEvent> list) {
                calls.add("post " + id + " " + list.size());
            }

            public void onBatchRollBack(long id) {
                calls.add("rollback " + id);
            }

            public void replicaActive(boolean active) {
                calls.add("active " + active);
            }
        }, new String[] {"csuser"}, new String[] {"csuser"});
    }

    /**
     * Takes 0 or 1 as the flag stored in sym_node_security. The security batch brings the same
     * value, so the filter and the database agree. The csuser rows give the update and the delete
     * something to read as old data: alice with tenant 7, and bob marked deleted with no tenant.
     */
    private void load(int initialLoadEnabled) throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), "<dataset><sym_node_identity node_id='n1'/>"
                + "<sym_node_security node_id='n1' initial_load_enabled='" + initialLoadEnabled
                + "' initial_load_time='2024-01-01 00:00:00'/>"
                + "<csuser id='1' loginname='alice' isdeleted='false' tenantid='7'/>"
                + "<csuser id='2' loginname='bob' isdeleted='true' tenantid='null'/></dataset>");
        // the initial load's last batch brings the node's security row
        new Batch(1).table("sym_node_security", new String[] {"node_id"}, "node_id", "initial_load_enabled")
                .update(filter, new String[] {"n1", "" + initialLoadEnabled}, "n1").commit(filter);
    }

    @Test
    public void turnsTheLoadedRowsIntoEventsWithKeysAndOldData() throws Exception {
        load(0);
        new Batch(2).table("csuser", ID, USER_COLUMNS)
                .insert(filter, "3", "carol", "0", null, null)
                .update(filter, new String[] {"1", "alice.smith", "0", "7", null}, "1")
                .delete(filter, "2")
                .commit(filter);
        // Loading produces "active false" and then "active true", with no pre or post: the
        // listener is only for csuser. "post 2 3" counts the batch's three rows.
        assertEquals("[active false, active true, pre 2, post 2 3]", calls.toString());
        RowEvent insert = events.get(0), update = events.get(1), delete = events.get(2);
        assertEquals(RowEvent.Type.INSERT, insert.getType());
        assertArrayEquals(new String[] {"3"}, insert.getKeys());
        // An insert's columns are the values as given, and it has no old data.
        assertArrayEquals(new String[] {"3", "carol", "0", null, null}, insert.getColumns());
        assertEquals(null, insert.getOldData());
        assertEquals(RowEvent.Type.UPDATE, update.getType());
        assertEquals("alice.smith", update.getColumns()[update.getColumnIndex("loginname")]);
        // The old data is alice's row as stored before the update. isdeleted false reads as "0".
        assertArrayEquals(new String[] {"1", "alice", "0", "7", null}, update.getOldData());
        assertEquals(RowEvent.Type.DELETE, delete.getType());
        assertArrayEquals(new String[] {"2"}, delete.getKeys());
        assertArrayEquals(ID, delete.getKeyNames());
        // Bob's old row: isdeleted true reads as "1", and the null tenant stays null.
        assertArrayEquals(new String[] {"2", "bob", "1", null, null}, delete.getOldData());
    }

    @Test
    public void reportsNothingBeforeTheInitialLoadAndARolledBackBatch() throws Exception {
        load(1);
        // With the flag at 1, the csuser batch is not reported to the listener.
        new Batch(2).table("csuser", ID, USER_COLUMNS).delete(filter, "2").commit(filter);
        load(0);
        new Batch(3).table("csuser", ID, USER_COLUMNS).delete(filter, "2").rollback(filter);
        // Only one active pair is reported, with no pre or post for batch 2. The rolled-back batch
        // 3 is reported with its id alone.
        assertEquals("[active false, active true, rollback 3]", calls.toString());
    }
}
