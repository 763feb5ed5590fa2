package com.jaltatia.apas.replica.filter;

import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.RowEvent;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ddlutils.model.Table;
import org.jumpmind.symmetric.load.IBatchListener;
import org.jumpmind.symmetric.load.IDataLoader;
import org.jumpmind.symmetric.load.IDataLoaderContext;
import org.jumpmind.symmetric.load.IDataLoaderFilter;
import org.jumpmind.symmetric.model.IncomingBatchHistory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Implements SymmetricDS data loader filter and batch listener interfaces.
 * <p>
 * This class receives notifications about rows replication and generates new
 * events to be consumed by other listeners.
 * The type of the events are same as for SymmetricDS library: Insert, Update
 * and Delete. The listeners are capable to register for any subset of
 * replicated tables.
 */
public class SymmetricFilterImpl implements IDataLoaderFilter, IBatchListener, Replicator {

    /**
     * Logger for Replicator
     */
    private static final Log LOGGER = Log.getDebugLogger("com.jaltatia.presence.server", "Replicator",
            SymmetricFilterImpl.class);

    /**
     * Listener for the database changes. This is the layer above replication.
     * The listener receives new database events as soon as the batch is
     * complete. The batch is precommited, so the rollback could still happen
     * right after notification.
     * There is a separate call to confirm a commit.
     */
    private DBBatchListener listener;

    /**
     * All events made by the batch are stored here until the batch is
     * committed or rolled back. The list is removed in any case.
     */
    private final Map<Long, List<RowEvent>> batchIdToEventList = new HashMap<Long, List<RowEvent>>();

    /**
     * Adds a DB event to internal batch.
     *
     * @param ctx
     *            data loaded context
     * @param type
     *            type of the event
     * @param keys
     *            primary keys of the row
     */
    private synchronized void addDBEvent(IDataLoaderContext ctx, RowEvent.Type type, String[] columns, String[] keys) {
        // Until the initial load is confirmed complete, row changes are dropped, not queued, so
        // listeners never see events from the initial load.
        if (!loadComplete) {
            return;
        }
        Long batchId = ctx.getBatchId();
        // Throwing here makes the loader roll the batch back; batchRolledback then clears the mark
        // so the reload is collected from scratch.
        if (failBatches.contains(batchId)) {
            // batches that previously failed, need to be rolled back and
            // re-processed
            throw new RuntimeException("Batch needs re-processing");
        }
        RowEvent e = createEvent(ctx, type, columns, keys);
        synchronized (batchIdToEventList) {
            // Events are grouped by batch id and kept in arrival order.
            List<RowEvent> eventList = batchIdToEventList.get(batchId);
            if (eventList == null) {
                eventList = new LinkedList<RowEvent>();
                batchIdToEventList.put(batchId, eventList);
            }
            // A DELETE drops every earlier INSERT, UPDATE or DELETE of the same row in this batch,
            // so the list keeps only the final DELETE for that row.
            if (type == RowEvent.Type.DELETE) {
                Iterator<RowEvent> it = eventList.iterator();
                while (it.hasNext()) {
                    if (isSameRow(it.next(), e)) {
                        it.remove();
                    }
                }
            }
            eventList.add(e);
        }
    }

    /**
     * Checks whether two events refer to the same row: same table and equal
     * non-null primary keys.
     */
    private boolean isSameRow(RowEvent r1, RowEvent r2) {
        if (!r1.getTable().equals(r2.getTable())) {
            return false;
        }
        String[] k1 = r1.getKeys();
        String[] k2 = r2.getKeys();
        // Rows whose keys are null on either side are never treated as the same row, so a DELETE
        // without keys removes nothing earlier.
        if (k1 != null && k2 != null) {
            return Arrays.equals(k1, k2);
        }
        return false;
    }

    /**
     * Generate a new row event with specified type and affected keys
     *
     * @param ctx
     *            data loader context
     * @param type
     *            row event type
     * @param columns
     *            insert or update data. Only for INSERT or UPDATE events.
     * @param keys
     *            Primary keys of the affected row. Only for DELETE and UPDATE
     *            events
     * @return
     */
    RowEvent createEvent(IDataLoaderContext ctx, RowEvent.Type type, String[] columns, String[] keys) {
        String[] lKeys = keys;
        String[] oldData = ctx.getOldData();
        if (lKeys == null && type == RowEvent.Type.INSERT) {
            lKeys = getKeysForInsert(ctx, columns);
        }
        if (oldDataNeeded.contains(ctx.getTableName())) {
            // This tests the caller's keys, not lKeys, so an INSERT never queries the database;
            // only UPDATE and DELETE on a table in oldDataNeeded may do so.
            if (oldData == null && keys != null) {
                oldData = readOldData(ctx, keys); // read from DB
            }
        } else {
            // Old data the context supplied is discarded for tables no listener asked for.
            oldData = null;
        }
        return new RowEvent(ctx.getTableName(), type, columns,
                lKeys, ctx.getColumnNames(), ctx.getKeyNames(), oldData);
    }

    /**
     * Detect row primary keys using insert data
     *
     * @param ctx
     *            data loader context
     * @param columns
     *            inserted column values
     * @return primary keys values of the insert statement
     */
    static String[] getKeysForInsert(IDataLoaderContext ctx, String[] columns) {
        String[] keyNames = ctx.getKeyNames();
        if (keyNames != null) {
            String[] keys = new String[keyNames.length];
            for (int i = 0; i < keyNames.length; i++) {
                // Every key name must be one of the inserted columns; keys come back in key-name
                // order.
                keys[i] = columns[ctx.getColumnIndex(keyNames[i])];
            }
            return keys;
        } else {
            // A table without key names gives an INSERT event with null keys, and isSameRow never
            // matches null keys.
            return null;
        }
    }

    /*
     * The filter methods. Their return values tell the data loader whether
     * to write this row. We always return true so the row is still loaded;
     * the filter is used purely for the notification.
     */

    @Override
    public boolean filterDelete(IDataLoaderContext ctx, String[] keys) {
        if (LOGGER.isFinestEnabled()) {
            Long batchId = ctx.getBatchId();
            String tableName = ctx.getTableName();
            String keysStr = keys == null ? "null" : Arrays.asList(keys).toString();
            LOGGER.finest("filterDelete batch = " + batchId + ", table = " + tableName + ", keys = " + keysStr);
        }
        addDBEvent(ctx, RowEvent.Type.DELETE, null, keys);
        return true;
    }

    @Override
    public boolean filterInsert(IDataLoaderContext ctx, String[] columns) {
        if (LOGGER.isFinestEnabled()) {
            Long batchId = ctx.getBatchId();
            String tableName = ctx.getTableName();
            String columnsStr = columns == null ? "null" : Arrays.asList(columns).toString();
            LOGGER.finest("filterInsert batch = " + batchId + ", table = " + tableName + ", columns = " + columnsStr);
        }
        addDBEvent(ctx, RowEvent.Type.INSERT, columns, null);
        return true;
    }

    @Override
    public boolean filterUpdate(IDataLoaderContext ctx, String[] columns, String[] keys) {
        if (LOGGER.isFinestEnabled()) {
            Long batchId = ctx.getBatchId();
            String tableName = ctx.getTableName();
            String columnsStr = columns == null ? "null" : Arrays.asList(columns).toString();
            String keysStr = keys == null ? "null" : Arrays.asList(keys).toString();
            LOGGER.finest("filterUpdate batch = " + batchId + ", table = " + tableName + ", keys = " + keysStr
                    + ", columns = " + columnsStr);
        }
        addDBEvent(ctx, RowEvent.Type.UPDATE, columns, keys);
        return true;
    }

    /* (non-Javadoc)
     * @see org.jumpmind.symmetric.load.IDataLoaderFilter#isAutoRegister()
     */
    @Override
    public boolean isAutoRegister() {
        // Registers this filter with the loader without extra configuration.
        return true;
    }

    /* (non-Javadoc)
     * @see org.jumpmind.symmetric.load.IBatchListener#batchComplete(org.jumpmind.symmetric.load.IDataLoader, org.jumpmind.symmetric.model.IncomingBatchHistory)
     */
    @Override
    public void batchComplete(IDataLoader dataLoader, IncomingBatchHistory hist) {
        Long batchId = hist.getBatchId();
        if (LOGGER.isFinerEnabled()) {
            LOGGER.finer("batchComplete batchId = " + batchId);
        }
        // The list is only read here; it stays in the map until commit or rollback removes it.
        List<RowEvent> events = batchIdToEventList.get(batchId);
        if (events != null && listener != null) {
            // Checked before the callback so the listener is not handed a batch already marked for
            // re-processing.
            if (failBatches.contains(batchId)) {
                // batches that previously failed, need to be rolled back and
                // re-processed
                throw new RuntimeException("Batch needs re-processing");
            }

            listener.onBatchPreCommit(batchId, events);

            // The listener may call addBatchListener during onBatchPreCommit, and that can mark
            // this very batch as failed, so the check is repeated after the callback.
            if (failBatches.contains(batchId)) {
                // batches that previously failed, need to be rolled back and
                // re-processed
                throw new RuntimeException("Batch needs re-processing");
            }
        }
        LOGGER.finest("batchComplete END");
    }

    @Override
    public void batchCommitted(IDataLoader dataLoader, IncomingBatchHistory hist) {
        Long batchId = hist.getBatchId();
        if (LOGGER.isFinerEnabled()) {
            LOGGER.finer("batchCommitted batchId = " + batchId);
        }
        Table[] tables = null;
        IDataLoaderContext ctx = null;
        if (dataLoader != null) {
            ctx = dataLoader.getContext();
        }
        if (ctx != null) {
            tables = ctx.getAllTablesProcessed();
        }
        if (tables != null) {
            for (Table table : tables) {
                // A committed batch touching sym_node_security can change the initial load state,
                // so the check is run again.
                if ("sym_node_security".equals(table.getName())) {
                    activate();
                    break;
                }
            }
        }
        // Removing the list here means each batch is delivered post-commit at most once.
        List<RowEvent> events = batchIdToEventList.remove(batchId);
        if (events != null && listener != null) {
            listener.onBatchPostCommit(batchId, events);
        }
        // The mark is cleared on commit as well as on rollback, so a batch id never stays failed
        // once its outcome is known.
        failBatches.remove(batchId);
        LOGGER.finest("batchCommitted END");
    }

    @Override
    public void batchRolledback(IDataLoader dataLoader, IncomingBatchHistory hist) {
        Long batchId = hist.getBatchId();
        if (LOGGER.isFineEnabled()) {
            LOGGER.fine("batchRolledback batchId = " + batchId);
        }
        List<RowEvent> events = batchIdToEventList.remove(batchId);
        if (events != null && listener != null) {
            // The listener hears of a rollback only if this batch produced events.
            listener.onBatchRollBack(batchId);
        }
        failBatches.remove(batchId);
        LOGGER.finer("batchRolledback END");
    }

    /**
     * Whether or not the initial load has been completed
     */
    private boolean loadComplete = false;

    /**
     * Tables for which we want to retrieve the old data.
     */
    private Set<String> oldDataNeeded = Collections.emptySet();

    /**
     * batches that previously failed, need to be rolled back and re-processed
     */
    private Set<Long> failBatches = new HashSet<>();

    /**
     * SQL statement to verify if initial load has been complete
     */
    @SuppressWarnings("nls")
    private static final String LOAD_CHECK_QUERY = "SELECT 1 FROM sym_node_security n"
            + " JOIN sym_node_identity i ON n.node_id = i.node_id"
            + " WHERE n.initial_load_enabled=0 AND n.initial_load_time is not NULL";

    /**
     * JDBC template for making DB connections
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Call from spring to set the DB connection in this bean
     *
     * @param jdbcTemplate
     *            DB connection
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        LOGGER.fine("setJdbcTemplate: " + jdbcTemplate);
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Activate notifications if the data load is complete.
     * Perform the check and notify the registered listeners in case of
     * change in the replication state.
     * If the row exists in sym_node_security
     * with initial_load_enabled set to 0 and intial_load_time to not null
     * then the data load is complete.
     */
    public void activate() {
        boolean prevState = loadComplete;
        loadComplete = checkIfLoadIsComplete();
        // Listeners are told only about transitions, not every time the check is repeated.
        if (prevState == loadComplete) {
            //no change in state
            return;
        }
        if (listener != null) {
            listener.replicaActive(loadComplete);
        }
    }

    /**
     * Check if the initial load is complete
     *
     * @return true if the initial load is complete, i.e. the record
     *         sym_node_security exists with intial_load_enabled = 0
     */
    private boolean checkIfLoadIsComplete() {
        try {
            LOGGER.finer("Checking if initial load is complete");
            // One matching row gives 1. No row, or several rows, raises a DataAccessException,
            // which counts as not complete.
            boolean result = 1 == jdbcTemplate.queryForInt(LOAD_CHECK_QUERY);
            LOGGER.fine("Initial load complete: " + result);
            return result;
        } catch (EmptyResultDataAccessException e) {
            LOGGER.fine("Check initial load complete. Record not found", e);
        } catch (DataAccessException e) {
            LOGGER.fine("Check initial load complete caused an exception", e);
        }
        return false;
    }

    /**
     * Extract old row data after select
     */
    private static class OldDataExtractor implements ResultSetExtractor {
        /**
         * Column names to be extracted
         */
        private final String[] columnNames;

        /**
         * Create an instance extracting the specified columns
         *
         * @param colNames
         *            column names to extract
         */
        OldDataExtractor(String[] colNames) {
            columnNames = colNames;
        }

        @Override
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
            if (!rs.next()) {
                // A missing row propagates out of readOldData and fails the filter call.
                throw new EmptyResultDataAccessException(1);
            }
            ResultSetMetaData meta = rs.getMetaData();
            String[] data = new String[columnNames.length];
            int colCount = meta.getColumnCount();
            // Result columns are matched by name, ignoring case, and placed in the context's
            // column order. Unmatched result columns are skipped, and context columns absent from
            // the result stay null.
            for (int column = 1; column <= colCount; column++) {
                try {
                    String colName = meta.getColumnName(column);
                    int i = getColumnIndex(colName);
                    if (i >= 0) {
                        data[i] = rs.getString(column);
                        int type = meta.getColumnType(column);
                        // BIT and BOOLEAN values are normalized to "1" or "0"; SQL NULL stays
                        // null.
                        if (data[i] != null && (type == Types.BIT || type == Types.BOOLEAN)) {
                            data[i] = rs.getBoolean(column) ? "1" : "0";
                        }
                    }
                } catch (SQLException e) {
                    // this is not of our concern here. Since we cannot report
                    // the problem back
                    // to the caller here we just log it for future reference
                    LOGGER.fine("Error extracting old data", e);
                }
            }
            return data;
        }

        /**
         * Finds if the specified column name is in the list of stored column
         * names. The case is ignored
         *
         * @param colName
         *            column name
         * @return index in the list if the column name supplied is in the list
         *         of all columns, or -1 otherwise
         */
        private int getColumnIndex(String colName) {
            for (int i = 0; i < columnNames.length; i++) {
                if (colName.equalsIgnoreCase(columnNames[i])) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Requestor of the old data. Stores SQL statement to get the old data.
     * Executes the SQL expecting one result and extracts the data.
     * To avoid construction of the SQL it is better to cache a separate
     * instance of this class per table: one instance handles one SQL only.
     */
    class OldDataRequestorByTable {
        /**
         * SQL statement to request the old data
         */
        private final String sql;
        /**
         * Extractor
         */
        private final ResultSetExtractor extractor;

        /**
         * Constructor. Stores all fields for later use
         *
         * @param sql
         *            statement to make a select
         * @param extractor
         *            extractor of the data
         */
        OldDataRequestorByTable(String sql, ResultSetExtractor extractor) {
            this.sql = sql;
            this.extractor = extractor;
        }

        /**
         * Extracts the old data for the specified keys. Does NOT cache
         *
         * @param lKeys
         * @return
         */
        String[] getOldData(Object[] lKeys) {
            return (String[]) jdbcTemplate.query(sql, lKeys, extractor);
        }

    }

    /**
     * Requestor storage for all tables
     */
    private final HashMap<String, OldDataRequestorByTable> olDataRequestors = new HashMap<String, OldDataRequestorByTable>();

    /**
     * Read old data for the specified keys from the database.
     *
     * @param ctx
     *            data loader context
     * @param keys
     *            primary keys values
     * @return old data
     */
    private String[] readOldData(IDataLoaderContext ctx, String[] keys) {
        // convert keys to array of types that work with template query
        Object[] lKeys = new Long[keys.length];
        // Keys must be numeric: "42" becomes 42L, and a non-numeric key throws
        // NumberFormatException out of the filter call.
        for (int i = 0; i < keys.length; i++) {
            lKeys[i] = Long.valueOf(keys[i]);
        }
        OldDataRequestorByTable requestor;
        // The SQL and column list are built from the first context seen for a table name and
        // reused for every later row of that table.
        synchronized (olDataRequestors) {
            String tableName = ctx.getTableName();
            requestor = olDataRequestors.get(tableName);
            if (requestor == null) {
                OldDataExtractor extractor = new OldDataExtractor(ctx.getColumnNames());
                String sql = constructSql(ctx);
                requestor = new OldDataRequestorByTable(sql, extractor);
                olDataRequestors.put(tableName, requestor);
            }
        }
        return requestor.getOldData(lKeys);
    }

    /**
     * Construct SQL statement for get old data operations.
     *
     * @param ctx
     *            loader context
     * @return sql statement to get the row by the primary key
     */
    private String constructSql(IDataLoaderContext ctx) {
        String[] keyNames = ctx.getKeyNames();
        String schema = ctx.getTableTemplate().getTable().getSchema();
        String table;
        // Without a schema the bare table name is used.
        if (schema != null && schema.length() > 0) {
            table = schema + "." + ctx.getTableName();
        } else {
            table = ctx.getTableName();
        }
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < keyNames.length; i++) {
            if (i > 0) {
                keys.append(" AND ");
            }
            keys.append(keyNames[i]);
            keys.append("=?");
        }
        // For schema s, table t and keys id, ver this yields "SELECT * FROM s.t WHERE id=? AND
        // ver=?", with parameters in key-name order.
        return "SELECT * FROM " + table + " WHERE " + keys;
    }

    /* (non-Javadoc)
     * @see com.jaltatia.apas.replica.Replicator#addBatchListener(com.jaltatia.apas.replica.DBBatchListener, java.lang.String[])
     */
    @Override
    public void addBatchListener(DBBatchListener batchListener, String... tables) {
        // The tables listened to are also the tables whose old data is read.
        addBatchListener(batchListener, tables, tables);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.apas.replica.Replicator#addBatchListener(com.jaltatia.apas.replica.DBBatchListener, java.lang.String[], java.lang.String[])
     */
    @Override
    public synchronized void addBatchListener(DBBatchListener batchListener, String[] tables, String[] needOldData) {
        // Only one listener is held; a different one replaces it and is told the current load
        // state at once. Registering the same listener again sends no notice.
        if (listener == null || !listener.equals(batchListener)) {
            listener = batchListener;
            batchListener.replicaActive(loadComplete);
        }
        // The old-data table set is replaced, not merged; an empty or null array turns old-data
        // reads off for every table.
        if ((needOldData == null) || (needOldData.length == 0)) {
            oldDataNeeded = Collections.emptySet();
        } else {
            HashSet<String> newValue = new HashSet<>(Arrays.asList(needOldData));
            HashSet<String> addedTabels = new HashSet<>(newValue);
            addedTabels.removeAll(oldDataNeeded);
            oldDataNeeded = newValue;
            // Batches already collected hold UPDATE or DELETE events without old data for newly
            // requested tables, so they are marked to be rolled back and reloaded. INSERTs never
            // carry queried old data, so they do not force a reload.
            if (loadComplete && !addedTabels.isEmpty()) {
                for (Map.Entry<Long, List<RowEvent>> entry : batchIdToEventList.entrySet()) {
                    // A batch already marked needs no second scan.
                    if (failBatches.contains(entry.getKey())) {
                        continue;
                    }
                    for (RowEvent e : entry.getValue()) {
                        if (e.getType() != RowEvent.Type.INSERT && addedTabels.contains(e.getTable())) {
                            failBatches.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeBatchListener(DBBatchListener batchListener) {
    }

}
