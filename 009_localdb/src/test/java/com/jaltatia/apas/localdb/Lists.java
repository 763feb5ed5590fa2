/*
 * Supplies the contact-list test data and its helpers. load writes DATA into the test database and
 * opens a JDBCWrapper on it, Recorder turns listener calls into strings in a shared queue, and
 * queue and next create and read that queue. Tests compare the queue's toString with expected
 * text, so the strings Recorder writes are the expected results.
 */
package com.jaltatia.apas.localdb;

import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The contact lists of the tests in the local database, and a listener that writes down what it is told. */
final class Lists {

    /**
     * Common start of each live user row and each list-member row; rows that differ, such as
     * deleted erin, are written out in full.
     */
    static final String U = "<csuser isdeleted='false' tenantid='null' ";
    static final String L = "<cscontactlistmember cscontactid='null' ";

    /** alice (default list buddies: bob, carol, erin deleted, dave not a buddy; work: carol, dave, bob); bob's secret and public team lists. */
    static final String DATA = "<dataset>"
            + U + "id='1' loginname='alice' defaultcontactlistid='10'/>" + U + "id='2' loginname='bob' defaultcontactlistid='null'/>"
            + U + "id='3' loginname='carol' defaultcontactlistid='null'/>" + U + "id='4' loginname='dave' defaultcontactlistid='null'/>"
            + "<csuser id='5' loginname='erin' isdeleted='true' tenantid='null' defaultcontactlistid='null'/>"
            + U + "id='6' loginname='frank' defaultcontactlistid='null'/>"
            + "<cscontactlist id='10' name='buddies' ispublic='false' csuserid='1'/>"
            + "<cscontactlist id='11' name='work' ispublic='false' csuserid='1'/>"
            + "<cscontactlist id='12' name='secret' ispublic='false' csuserid='2'/>"
            + "<cscontactlist id='13' name='team' ispublic='true' csuserid='2'/>"
            + L + "id='100' cspersonid='2' cscontactlistid='10' ispresencebuddy='true'/>"
            + L + "id='101' cspersonid='3' cscontactlistid='10' ispresencebuddy='true'/>"
            + L + "id='102' cspersonid='5' cscontactlistid='10' ispresencebuddy='true'/>"
            + L + "id='103' cspersonid='4' cscontactlistid='10' ispresencebuddy='false'/>"
            + L + "id='110' cspersonid='3' cscontactlistid='11' ispresencebuddy='true'/>"
            + L + "id='111' cspersonid='4' cscontactlistid='11' ispresencebuddy='true'/>"
            + L + "id='112' cspersonid='2' cscontactlistid='11' ispresencebuddy='true'/>"
            + "</dataset>";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Lists() {
    }

    /**
     * Each call reloads DATA before opening the wrapper, so every test starts from the same rows;
     * the caller must close the returned wrapper.
     */
    static JDBCWrapper load() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), DATA);
        return new JDBCWrapper(TestDB.config(), true, "test", "localdb");
    }

    /** Writes "name +[entries]", "name -[entries]" or "name x reason", entries by name in order, each as often as told. */
    static class Recorder implements ListListener {
        /**
         * Shared with the test, which reads it to check the calls in the order they happened.
         */
        final BlockingQueue<String> calls;
        final String name;

        Recorder(String name, BlockingQueue<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        public void entriesAdded(ListDB list, Collection<EntityDB> entries) {
            calls.add(name + " +" + names(entries));
        }

        public void entriesRemoved(ListDB list, Collection<EntityDB> entries) {
            calls.add(name + " -" + names(entries));
        }

        public void listNotAvailable(ListDB list, String reason) {
            calls.add(name + " x " + reason);
        }

        private static String names(Collection<EntityDB> entries) {
            // Sorts a separate list of names, so the entries collection is left as given.
            List<String> names = new ArrayList<String>();
            for (EntityDB e : entries) {
                names.add(e.getName());
            }
            Collections.sort(names);
            return names.toString();
        }
    }

    /**
     * Unbounded queue whose toString lists the calls as [a, b], the form the tests assert against.
     */
    static BlockingQueue<String> queue() {
        return new LinkedBlockingQueue<String>();
    }

    static String next(BlockingQueue<String> calls) throws InterruptedException {
        // Waits up to 10 seconds for a call from another thread and returns null if none comes.
        return calls.poll(10, TimeUnit.SECONDS);
    }
}
