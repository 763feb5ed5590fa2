package com.jaltatia.apas.replica.filter;

import com.jaltatia.apas.dbfactory.DBConfig;
import com.jaltatia.apas.replica.rmi.RemoteReplica;
import com.jaltatia.apas.replica.rmi.server.RemoteReplicaImpl;
import com.jaltatia.apas.test.db.TestDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ddlutils.model.Table;
import org.jumpmind.symmetric.load.IDataLoader;
import org.jumpmind.symmetric.load.IDataLoaderContext;
import org.jumpmind.symmetric.load.TableTemplate;
import org.jumpmind.symmetric.model.IncomingBatchHistory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Does SymmetricDS's part on the local database: creates the plug-in ({@link SymmetricFilterImpl}) and the
 * replica server ({@link RemoteReplicaImpl}, registry on this machine, port = first argument, default 12009),
 * waits (30 s at most) for a replicator to subscribe, then loads one batch of csuser rows through the plug-in
 * (an insert, an update and a delete, whose old data the plug-in reads) and commits it.
 * Database settings: apas.db.* as for the tests.
 */
public class SymmetricHostExample {

    /** One incoming batch as SymmetricDS loads it: the loader and its context in one. */
    public static class Batch implements IDataLoader, IDataLoaderContext {
        /**
         * Rows go to the filter, which reads table, keys and columns back through this context;
         * table must be called before the first row.
         */
        private final long batchId;
        private final List<Table> tables = new ArrayList<Table>();
        private TableTemplate template;
        private String[] columnNames;
        private String[] keyNames;

        public Batch(long batchId) {
            this.batchId = batchId;
        }

        /** The batch's next rows are of this table. */
        public Batch table(String name, String[] keys, String... columns) {
            Table table = new Table();
            table.setName(name);
            tables.add(table);
            // Replaced on each table call, so getTableName gives the latest table;
            // getAllTablesProcessed keeps them all.
            template = new TableTemplate(table);
            keyNames = keys;
            columnNames = columns;
            return this;
        }

        public Batch insert(SymmetricFilterImpl filter, String... values) {
            filter.filterInsert(this, values);
            return this;
        }

        public Batch update(SymmetricFilterImpl filter, String[] values, String... keys) {
            filter.filterUpdate(this, values, keys);
            return this;
        }

        public Batch delete(SymmetricFilterImpl filter, String... keys) {
            filter.filterDelete(this, keys);
            return this;
        }

        /** The batch is loaded: complete (before the commit), then committed. */
        public void commit(SymmetricFilterImpl filter) {
            // No rows are written here, only the plug-in's callbacks, so old data it reads is the
            // stored row.
            IncomingBatchHistory history = new IncomingBatchHistory(this);
            filter.batchComplete(this, history);
            filter.batchCommitted(this, history);
        }

        public void rollback(SymmetricFilterImpl filter) {
            // Reported without batchComplete before it.
            filter.batchRolledback(this, new IncomingBatchHistory(this));
        }

        public IDataLoaderContext getContext() {
            return this;
        }

        public long getBatchId() {
            return batchId;
        }

        public String getTableName() {
            return template.getTable().getName();
        }

        public String[] getColumnNames() {
            return columnNames;
        }

        public String[] getKeyNames() {
            return keyNames;
        }

        public int getColumnIndex(String columnName) {
            // -1 when the name is not one of the columns.
            return Arrays.asList(columnNames).indexOf(columnName);
        }

        /** These batches carry no old data: the plug-in reads it from the database. */
        public String[] getOldData() {
            return null;
        }

        public TableTemplate getTableTemplate() {
            return template;
        }

        public Table[] getAllTablesProcessed() {
            return tables.toArray(new Table[tables.size()]);
        }
    }

    /**
     * Value arrays for csuser rows follow this order: id, loginname, isdeleted, tenantid,
     * defaultcontactlistid.
     */
    public static final String[] USER_COLUMNS = {"id", "loginname", "isdeleted", "tenantid", "defaultcontactlistid"};

    public static JdbcTemplate localDatabase() {
        DBConfig db = TestDB.config();
        // DriverManagerDataSource opens a new connection for each use, with no pool.
        return new JdbcTemplate(new DriverManagerDataSource(db.getDbUrl(), db.getDbUserName(), db.getDbPassword()));
    }

    /** The plug-in on the local database, active: SymmetricDS's rows say this node's initial load is done. */
    public static SymmetricFilterImpl plugIn() {
        // Leaves exactly one node identity and one security row, so the plug-in finds a single
        // node whose initial load is done.
        JdbcTemplate jdbc = localDatabase();
        jdbc.update("DELETE FROM sym_node_security");
        jdbc.update("DELETE FROM sym_node_identity");
        jdbc.update("INSERT INTO sym_node_identity (node_id) VALUES ('example')");
        // Positional: node id, initial_load_enabled 0, initial load time now.
        jdbc.update("INSERT INTO sym_node_security VALUES ('example', 0, now())");
        SymmetricFilterImpl filter = new SymmetricFilterImpl();
        filter.setJdbcTemplate(jdbc);
        filter.activate();
        return filter;
    }

    public static void main(String[] args) throws Exception {
        // A first argument that is not a number ends the run with NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : RemoteReplica.DEFAULT_REG_PORT;
        SymmetricFilterImpl filter = plugIn();
        // the rows the batch updates and deletes
        JdbcTemplate jdbc = localDatabase();
        // Clears rows left by an earlier run, so the insert does not clash on ids.
        jdbc.update("DELETE FROM csuser WHERE id IN (901, 902, 903)");
        jdbc.update("INSERT INTO csuser (id, loginname) VALUES (901, 'alice'), (902, 'bob')");
        RemoteReplicaImpl replica = new RemoteReplicaImpl(filter);
        replica.setRegPort(port);
        replica.setProcessingDelay(0);
        replica.start();
        System.out.println("Replica server in the registry on port " + port + ", waiting for a replicator");
        // 300 polls of 100 ms: 30 s at most.
        for (int i = 0; i < 300 && !replica.isInitialLoadComplete(); i++) {
            Thread.sleep(100);
        }
        System.out.println(replica.isInitialLoadComplete() ? "A replicator subscribed" : "No replicator came");

        // The batch goes out whether a replicator subscribed or not.
        new Batch(1).table("csuser", new String[] {"id"}, USER_COLUMNS)
                .insert(filter, "903", "carol", "0", null, null)
                .update(filter, new String[] {"901", "alice.smith", "0", null, null}, "901")
                .delete(filter, "902")
                .commit(filter);
        System.out.println("Batch 1 loaded and committed: insert 903, update 901, delete 902 (csuser)");
        replica.stop();
        System.exit(0);
    }
}
