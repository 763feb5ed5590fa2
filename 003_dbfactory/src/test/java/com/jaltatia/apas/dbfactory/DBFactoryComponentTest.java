/*
 * Checks DBFactoryComponent against the test database. It starts the factory from one DBConfig
 * held in a SimpleConfigManager, creates JDBCWrapper instances from it and runs AbstractJDBCQuery
 * subclasses through them. The covered paths are single, list, map, update and scan queries; the
 * errors of a read-only wrapper; an unreachable database; and the rule that only a config that
 * differs is passed to the factory's listeners.
 */
package com.jaltatia.apas.dbfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.fw.api.status.ComponentStatus.StatusConstants;
import com.jaltatia.apas.fw.lw.SimpleConfigManager;
import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.jdbc.exception.APASDataAccessException;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.jdbc.exception.TooManyResultsException;
import com.jaltatia.apas.test.db.DBTesterHelper;
import com.jaltatia.apas.test.db.TestDB;
import com.jaltatia.apas.util.MapEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DBFactoryComponentTest {

    /**
     * Two users, ids 1 and 2, so one query can match none, one or two rows.
     */
    private static final String USERS = "<dataset>"
            + "<csuser id='1' loginname='alice' isdeleted='false' tenantid='7'/>"
            + "<csuser id='2' loginname='bob' isdeleted='false' tenantid='7'/>"
            + "</dataset>";

    /** SELECT id, loginname FROM csuser, with an optional WHERE clause and one string parameter. */
    private static class Users extends AbstractJDBCQuery<Map.Entry<Long, String>> {
        private final String sql;
        private final String param;

        Users(String where, String param) {
            // where must begin with a space or be empty. For example " WHERE loginname = ?" gives
            // "SELECT id, loginname FROM csuser WHERE loginname = ? ORDER BY id". The ORDER BY
            // fixes the row order for the list and scan checks.
            this.sql = "SELECT id, loginname FROM csuser" + where + " ORDER BY id";
            this.param = param;
        }

        public String getPreparedSQL() {
            return sql;
        }

        @Override
        public void populateParameters(PreparedStatement pstmt) throws SQLException {
            // A null param means the SQL has no placeholder, so nothing is bound.
            if (param != null) {
                pstmt.setString(1, param);
            }
        }

        public Map.Entry<Long, String> parseRow(ResultSet rs) throws SQLException {
            // Each row becomes an id-to-name entry, which is why queryForMap can be looked up with
            // key 1L.
            return new MapEntry<Long, String>(rs.getLong(1), rs.getString(2));
        }

        public String toString() {
            return sql;
        }
    }

    /** UPDATE csuser SET loginname = ? WHERE id = 2 */
    private static Users renameUser2(String name) {
        // Only the parameter binding of Users is reused: getPreparedSQL is overridden, so the
        // WHERE clause is ignored and the new name fills the single placeholder.
        return new Users(" WHERE loginname = ?", name) {
            @Override
            public String getPreparedSQL() {
                return "UPDATE csuser SET loginname = ? WHERE id = 2";
            }
        };
    }

    /**
     * Each test gets its own config manager and a started factory, so no config is shared between
     * tests.
     */
    private static DBFactoryComponent started(DBConfig config) {
        SimpleConfigManager configManager = new SimpleConfigManager();
        configManager.putConfig(config);
        DBFactoryComponent factory = new DBFactoryComponent(configManager);
        factory.startup();
        return factory;
    }

    @Test
    public void createsWrappersThatReadAndChangeRows() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), USERS);
        DBFactoryComponent factory = started(TestDB.config());
        // The two-argument create in the next test refuses writes; this one is passed false and
        // accepts the update below.
        JDBCWrapper db = factory.create("test", "DBFactoryComponentTest", false);
        try {
            // Creating a wrapper has connected to the database, and the status reports it.
            assertEquals(Boolean.TRUE, factory.getStatus().getAttribute(StatusConstants.CONNECTED));

            assertEquals("bob", db.queryForSingle(new Users(" WHERE loginname = ?", "bob")).getValue());
            assertEquals(2, db.queryForList(new Users("", null)).size());
            assertEquals("alice", db.queryForMap(new Users("", null)).get(1L));

            int changed = db.queryForUpdate(renameUser2("carol"), true);
            // Only user 2 is renamed, so exactly one row changes.
            assertEquals(1, changed);
            final List<String> names = new ArrayList<String>();
            // scanData calls the callback once per row in id order, so the list reflects the
            // rename.
            db.scanData(new Users("", null), row -> names.add(row.getValue()));
            assertEquals(List.of("alice", "carol"), names);
        } finally {
            db.close();
            factory.shutdown();
        }
    }

    @Test
    public void aReadOnlyWrapperRaisesForNoRowTooManyRowsAndAWrite() throws Exception {
        DBTesterHelper.loadData(TestDB.tester(), USERS);
        DBFactoryComponent factory = started(TestDB.config());
        JDBCWrapper db = factory.create("test", "DBFactoryComponentTest");
        try {
            try {
                // No matching row raises DataNotFoundException rather than returning null.
                db.queryForSingle(new Users(" WHERE loginname = ?", "nobody"));
                fail("no row");
            } catch (DataNotFoundException expected) {
            }
            try {
                // Two rows for a single-row query raise TooManyResultsException.
                db.queryForSingle(new Users("", null));
                fail("two rows");
            } catch (TooManyResultsException expected) {
            }
            try {
                // A write through the read-only wrapper is refused with APASDataAccessException.
                db.queryForUpdate(renameUser2("carol"), true);
                fail("read-only");
            } catch (APASDataAccessException expected) {
            }
        } finally {
            db.close();
            factory.shutdown();
        }
    }

    @Test
    public void stoppedServerShowsAsNotConnected() {
        DBConfig config = TestDB.config();
        config.setDbPort(1); // nothing listens there
        DBFactoryComponent factory = started(config);
        try {
            // Wrapper creation reports the unreachable server as InvalidConfigurationException.
            factory.create("test", "DBFactoryComponentTest");
            fail("no server");
        } catch (InvalidConfigurationException expected) {
        }
        ComponentStatus status = factory.getStatus();
        // After the failed connection the status shows not connected and a database status of
        // "FAILED".
        assertEquals(Boolean.FALSE, status.getAttribute(StatusConstants.CONNECTED));
        assertEquals("FAILED", status.getAttribute(DBFactoryComponentStatus.DBSTATUS_ATTR_NAME));
        factory.shutdown();
    }

    @Test
    public void onlyAChangedConfigReachesTheListeners() {
        SimpleConfigManager configManager = new SimpleConfigManager();
        configManager.putConfig(TestDB.config());
        DBFactoryComponent factory = new DBFactoryComponent(configManager);
        factory.startup();
        final int[] changes = new int[1];
        factory.addDBFactoryListener(() -> changes[0]++);

        // An equal config, even as a new object, does not notify listeners, so configs are
        // compared by content.
        configManager.putConfig(TestDB.config());
        assertEquals(0, changes[0]);
        DBConfig other = TestDB.config();
        other.setDbSchema("other");
        configManager.putConfig(other);
        // A different schema is a change: one notification.
        assertEquals(1, changes[0]);
        // The factory keeps the new config object itself, not a copy.
        assertTrue(factory.getDBConfig() == other);
        factory.shutdown();
    }
}
