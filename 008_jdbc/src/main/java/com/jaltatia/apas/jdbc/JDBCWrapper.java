package com.jaltatia.apas.jdbc;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.jdbc.exception.APASDataAccessException;
import com.jaltatia.apas.jdbc.exception.DBConnectionException;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.jdbc.exception.TempNoResourcesException;
import com.jaltatia.apas.jdbc.exception.TooManyResultsException;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.postgresql.PGStatement;

/**
 * Wraps Apache Commons DBCP connection pool for PostgreSQL Database access.
 * Can retry queries in the case of transient errors.
 *
 */
public class JDBCWrapper {

    private volatile Log operLog;
    private volatile Log debugLog;

    // Retry timings are not configurable.
    private static final long CONN_RETRY_TOTAL_MS = 15 * 1000L;
    /**
     * Connection-error retries: with 15 s total and a 2 s delay, the immediate retry runs at 0 s
     * and further attempts at about 2, 4, ..., 14 s. At 14 s, 14 + 2 > 15, so the next failure is
     * final: 9 attempts, ignoring query time.
     */
    private static final long CONN_RETRY_DELAY_MS = 2 * 1000L;
    private static final long NO_RESOURCES_RETRY_DELAY_MS = 5 * 1000L;
    /**
     * 30 minutes = 1,800,000 ms idle timeout handed to DataSourceWrapper.
     */
    private static final int CLOSE_IDLE_CONNECTIONS_AFTER_MINS = 30;
    private static final long MS_IN_MINUTE = 60 * 1000L;

    /**
     * Per-instance copies, so the package-private setters can shorten the retry timings.
     */
    private long connRetryTotalMs = CONN_RETRY_TOTAL_MS;
    private long connRetryDelayMs = CONN_RETRY_DELAY_MS;
    private long noResourcesRetryDelayMs = NO_RESOURCES_RETRY_DELAY_MS;

    private DataSourceWrapper dbDataSource = null;

    /**
     * Copy-on-write lets updateDBStatus iterate while listeners are added or removed from other
     * threads. A listener added twice is notified twice.
     */
    private CopyOnWriteArrayList<DBStatusChangeListener> listeners =
            new CopyOnWriteArrayList<DBStatusChangeListener>();

    /**
     * Represents inner data structure of SQL exec engine.
     */
    private class ResultSetContext {
        private Connection conn;
        private PreparedStatement stmt;
        private ResultSet rs;
        /**
         * Stays 0 for statements that return a result set.
         */
        private int ret = 0;

        /**
         * Closes result set, statement and connection in that order and nulls each field, so a
         * second call is a no-op. Callers rely on this: a close(false) in a catch wins over the
         * close(true) in the following finally. With returnToPool false the physical connection is
         * discarded instead of returned to the pool.
         */
        public void close(boolean returnToPool) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    //nothing to do
                }
                rs = null;
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    //nothing to do
                }
                stmt = null;
            }
            if (conn != null) {
                try {
                    if (returnToPool) {
                        conn.close();
                    } else {
                        dbDataSource.forceCloseConnection(conn);
                    }
                } catch (Exception e) {
                    //nothing to do
                }
                conn = null;
            }
        }
    }

    /**
     * Creates an instance of JDBC wrapper and connects to database.
     * @param jdbcConfig configuration of database connection.
     * @param pingDatabase ping database after creation of datasource.
     * @param productType type of product for logging purposes.
     * @param processName name of process for logging purposes.
     */
    public JDBCWrapper(JDBCConfig jdbcConfig, boolean pingDatabase, String productType, String processName) {
        // This overload creates read-only connections.
        this(jdbcConfig, pingDatabase, productType, processName, true);
    }

    /**
     * Creates an instance of JDBC wrapper and connects to database.
     * @param jdbcConfig configuration of database connection.
     * @param pingDatabase ping database after creation of datasource.
     * @param productType type of product for logging purposes.
     * @param processName name of process for logging purposes.
     * @param readOnly read only connection.
     */
    public JDBCWrapper(JDBCConfig jdbcConfig, boolean pingDatabase, String productType, String processName, boolean readOnly) {
        this.operLog = Log.getOperationalLogger(productType, processName);
        this.debugLog = Log.getDebugLogger(productType, processName, this.getClass());
        LogUtils.traceMethodEnter(debugLog, "ctor", "");
        try {
            LogUtils.traceMethodExit(debugLog, "ctor", jdbcConfig.getDbHost());

            dbDataSource = createDataSource(jdbcConfig, readOnly);
            // Test the connection
            if (pingDatabase) {
                pingDatabase(dbDataSource);
            }
        } catch (RuntimeException ex) {
            dbDataSource = null;
            throw ex;
        }
        LogUtils.traceMethodExit(debugLog, "ctor", "");
    }

    /**
     * Closes the instance of wrapper.
     */
    public void close() {
        listeners.clear();
        if (dbDataSource != null) {
            dbDataSource.close();
        }
    }

    /**
     * Performs UPDATE/DELETE/INSERT query.
     * @param query query instance.
     * @param isUpdate true to run the statement with executeUpdate.
     * @return number of affected rows when isUpdate is true.
     * @throws APASDataAccessException in the case of any SQL/internal error.
     */
    public int queryForUpdate(JDBCQuery<?> query, boolean isUpdate) throws APASDataAccessException {
        LogUtils.traceMethodEnter(debugLog, "queryForUpdate", query);
        assertDatabaseConnectionNotNull();
        // With isUpdate false, a non-DELETE statement opens a result set that is closed unread,
        // and 0 is returned.
        ResultSetContext ctx = executeQuery(query, dbDataSource, isUpdate);
        ctx.close(true);
        return ctx.ret;
    }

    /**
     * Performs SELECT query which returns exactly one instance of parsed object.
     * No results or multiple results is error.
     * @param query query instance.
     * @return Single parsed object.
     * @throws com.jaltatia.apas.jdbc.exception.DataNotFoundException if no results.
     * @throws TooManyResultsException if more than one result.
     * @throws APASDataAccessException in the case of any SQL/internal error.
     */
    public <T> T queryForSingle(JDBCQuery<T> query) throws
            DataNotFoundException, TooManyResultsException, APASDataAccessException {
        LogUtils.traceMethodEnter(debugLog, "queryForSingle", query);
        assertDatabaseConnectionNotNull();
        ResultSetContext ctx = executeQuery(query, dbDataSource);
        try {
            if (!ctx.rs.next()) {
                DataNotFoundException ex = new DataNotFoundException("No results for query: "+query.toString());
                debugLog.fine("queryForSingle() DataNotFoundException: No results for query: "+query.toString());
                throw ex;
            }
            T result = query.parseRow(ctx.rs);
            // Only one extra row is checked; remaining rows are never read.
            if (ctx.rs.next()) {
                TooManyResultsException ex = new TooManyResultsException("Too many results for query: "+query.toString());
                LogUtils.traceMethodThrow(debugLog, "queryForSingle", "", ex);
                throw ex;
            }
            LogUtils.traceMethodExit(debugLog, "queryForSingle", query, result);
            return result;
        } catch (SQLException ex) {
            // The connection is discarded here; the close(true) in finally then finds nothing left
            // to return.
            ctx.close(false);
            APASDataAccessException convertedEx = convertException(ex, query.toString());
            // FAILED is reported even though executeQuery already reported OK for this call.
            updateDBStatus(DBStatus.FAILED, convertedEx);
            LogUtils.traceMethodThrow(debugLog, "queryForSingle", "", convertedEx);
            throw convertedEx;
        } finally {
            // Also runs for DataNotFoundException, TooManyResultsException and unchecked
            // exceptions from parseRow, returning the connection to the pool.
            ctx.close(true);
        }
    }

    /**
     * Performs SELECT query which returns list of parsed objects.
     * @param query query instance.
     * @return the list of parsed objects.
     * @throws APASDataAccessException in the case of any SQL/internal error.
     */
    public <T> List<T> queryForList(JDBCQuery<T> query) throws APASDataAccessException {
        LogUtils.traceMethodEnter(debugLog, "queryForList", query);
        assertDatabaseConnectionNotNull();
        ResultSetContext ctx = executeQuery(query, dbDataSource);
        try {
            List<T> resultList = new ArrayList<T>();
            while (ctx.rs.next()) {
                T result = query.parseRow(ctx.rs);
                resultList.add(result);
            }
            LogUtils.traceMethodExit(debugLog, "queryForList", query, resultList.size());
            return resultList;
        } catch (SQLException ex) {
            ctx.close(false);
            APASDataAccessException convertedEx = convertException(ex, query.toString());
            updateDBStatus(DBStatus.FAILED, convertedEx);
            LogUtils.traceMethodThrow(debugLog, "queryForList", query, convertedEx);
            throw convertedEx;
        } finally {
            ctx.close(true);
        }
    }

    /**
     * Performs SELECT query which returns map of parsed keys and objects.
     * @param query query instance.
     * @return the map of parsed keys and objects.
     * @throws APASDataAccessException in the case of any SQL/internal error.
     */
    public <K, E> Map<K, E> queryForMap(JDBCQuery<Map.Entry<K, E>> query) throws APASDataAccessException {
        LogUtils.traceMethodEnter(debugLog, "queryForMap", query);
        assertDatabaseConnectionNotNull();
        ResultSetContext ctx = executeQuery(query, dbDataSource);
        try {
            Map<K, E> resultMap = new HashMap<K, E>();
            while (ctx.rs.next()) {
                Map.Entry<K, E> result = query.parseRow(ctx.rs);
                // On duplicate keys the later row overwrites the earlier one; row order is not
                // preserved.
                resultMap.put(result.getKey(), result.getValue());
            }
            LogUtils.traceMethodExit(debugLog, "queryForMap", query, resultMap.size());
            return resultMap;
        } catch (SQLException ex) {
            ctx.close(false);
            APASDataAccessException convertedEx = convertException(ex, query.toString());
            updateDBStatus(DBStatus.FAILED, convertedEx);
            LogUtils.traceMethodThrow(debugLog, "queryForMap", query, convertedEx);
            throw convertedEx;
        } finally {
            ctx.close(true);
        }
    }

    /**
     * Performs SELECT query with callback on row data.
     * This method is suitable on huge query with huge number of result rows, because only one row is held in memory.
     * Use it if you can't use paging with queryForList method.
     * @param query query instance.
     * @param callback the data row.
     * @throws APASDataAccessException in the case of any SQL/internal error.
     */
    public <T> void scanData(JDBCQuery<T> query, DataRowCallback<T> callback) throws APASDataAccessException {
        LogUtils.traceMethodEnter(debugLog, "scanData", query);
        assertDatabaseConnectionNotNull();
        ResultSetContext ctx = executeQuery(query, dbDataSource);
        try {
            while (ctx.rs.next()) {
                T result = query.parseRow(ctx.rs);
                // The connection and cursor stay open while the callback runs. An unchecked
                // exception from it propagates, and the finally block returns the connection to
                // the pool.
                callback.processRow(result);
            }
        } catch (SQLException ex) {
            ctx.close(false);
            APASDataAccessException convertedEx = convertException(ex, query.toString());
            updateDBStatus(DBStatus.FAILED, convertedEx);
            LogUtils.traceMethodThrow(debugLog, "scanData", query, convertedEx);
            throw convertedEx;
        } finally {
            ctx.close(true);
        }
        LogUtils.traceMethodExit(debugLog, "scanData", query);
    }

    /**
     * Adds listener of database status change events to internal list of listeners.
     * @param listener the listener object.
     */
    public void addDBStatusChangeListener(DBStatusChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the listener of database status change events from internal list of listeners.
     * @param listener the listener object.
     */
    public void removeDBStatusChangeListener(DBStatusChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Any exception, including a missing driver, becomes InvalidConfigurationException. Protected,
     * so subclasses can supply another data source.
     */
    protected DataSourceWrapper createDataSource(JDBCConfig jdbcConfig, boolean readOnly) {
        try {
            LogUtils.traceMethodEnter(debugLog, "createDataSource", jdbcConfig.getDbUrl());
            return new DataSourceWrapper(jdbcConfig,CLOSE_IDLE_CONNECTIONS_AFTER_MINS * MS_IN_MINUTE, readOnly);
        }catch (Exception e){
            operLog.error(APASCode.JDBC_INVALID_DB_CONFIGURATION);
            throw new InvalidConfigurationException("Failed to create data source with parameters: " + jdbcConfig.getDbUrl(), e);
        }
    }

    /**
     * Pings the database and logs a connected message in the case of success,
     * or throws InvalidConfigurationException in the case of failure.
     * @param dataSource the data source wrapper.
     * @throws InvalidConfigurationException if the database connection attempt fails.
     */
    public void pingDatabase(DataSourceWrapper dataSource) throws InvalidConfigurationException {
        // Closing with false discards the physical connection rather than pooling it, after
        // success as well as failure.
        ResultSetContext ctx = new ResultSetContext();
            try {
                ctx.conn = dataSource.getConnection();
                ctx.stmt = ctx.conn.prepareStatement("select 1");
                ctx.rs = ctx.stmt.executeQuery();
                operLog.info(APASCode.JDBC_CONNECTED, "PING Database, " + dataSource.getConnectionInfo());
            } catch (SQLException ex) {
                throw new InvalidConfigurationException("Failed to access database with parameters: " + dataSource.getConnectionInfo(), convertException(ex, null));
            } finally {
                ctx.close(false);
            }
    }

    /**
     * Run a simple statement against the database to check connectivity.
     * Does nothing on success, or throws exception.
     * @throws SQLException if the database connection attempt fails.
     */
    public void pingDatabase() throws SQLException {
        ResultSetContext ctx = new ResultSetContext();
        assertDatabaseConnectionNotNull();
        try {
            ctx.conn = dbDataSource.getConnection();
            ctx.stmt = ctx.conn.prepareStatement("select 1");
            ctx.rs = ctx.stmt.executeQuery();
        } finally {
            ctx.close(false);
        }
    }

    private <T> ResultSetContext executeQueryInternal(JDBCQuery<T> query, DataSourceWrapper dataSource, boolean isUpdate)
            throws DBConnectionException, APASDataAccessException {
        ResultSetContext ctx = new ResultSetContext();
        try {
            ctx.conn = dataSource.getConnection();
            ctx.stmt = ctx.conn.prepareStatement(query.getPreparedSQL());
            ctx.stmt.setFetchSize(query.getFetchSize());

            // Case-insensitive here, unlike the match in DataSourceWrapper.
            if (dataSource.getDbType().equalsIgnoreCase("Postgres") && ctx.stmt instanceof PGStatement) {
                // Ask the driver to use a server-side prepared statement from the first execution.
                ((PGStatement) ctx.stmt).setPrepareThreshold(1);
            }
            query.populateParameters(ctx.stmt);
            if (isUpdate) {
                ctx.ret = ctx.stmt.executeUpdate();
            } else {
                // Detection looks only at the leading characters after upper-casing, so leading
                // whitespace or a comment sends a DELETE through executeQuery.
                if (query.getPreparedSQL().toUpperCase().startsWith("DELETE")) {
                    // execute returns false for an update count, so ret is 1 for a DELETE without
                    // a result set, however many rows it removed.
                    ctx.ret = ctx.stmt.execute() ? 0 : 1;
                } else {
                    ctx.rs = ctx.stmt.executeQuery();
                }
            }
            return ctx;
        } catch (SQLException ex) {
            // A connection that failed during prepare or execute is discarded, not returned to the
            // pool.
            ctx.close(false);
            throw convertException(ex, query.toString());
        }
    }

    private <T> ResultSetContext executeQuery(JDBCQuery<T> query, DataSourceWrapper datasource)
            throws DBConnectionException, APASDataAccessException {

        return executeQuery(query, datasource, false);
    }


    private <T> ResultSetContext executeQuery(JDBCQuery<T> query, DataSourceWrapper datasource, boolean isUpdate)
            throws DBConnectionException, APASDataAccessException {
        int errorCnt = 0;
        long retryStartTime = 0;
        for (;;) {
            try {
                ResultSetContext ctx = executeQueryInternal(query, datasource, isUpdate);
                // OK is sent after every successful statement, not only on a status change.
                updateDBStatus(DBStatus.OK, null);
                return ctx;
            } catch (APASDataAccessException ex) {
                // Every error type gets this one extra attempt, so statements run here must
                // tolerate executing twice. retryStartTime starts the 15 s window at the first
                // error.
                if (++errorCnt == 1) {
                    // On first error we try the same request again.
                    // On second and next errors we try request again after retry delay.
                    retryStartTime = System.currentTimeMillis();
                    updateDBStatus(DBStatus.RETRYING, ex);
                    operLog.warn(APASCode.JDBC_FAILED_WILL_RETRY, ex, query.toString(), LogUtils.toString(ex));
                    // TempNoResourcesException is retried after a delay, other errors immediately
                    if (ex instanceof TempNoResourcesException) {
                        // Only this first no-resources error waits. A second
                        // TempNoResourcesException is not a DBConnectionException and fails at
                        // once.
                        sleep(noResourcesRetryDelayMs);
                    }
                    continue;
                }
                // keep retrying connection errors while the next attempt fits in the total retry time
                if (ex instanceof DBConnectionException &&
                    (System.currentTimeMillis() + connRetryDelayMs) <= (retryStartTime + connRetryTotalMs)) {
                    updateDBStatus(DBStatus.RETRYING, ex);
                    operLog.warn(APASCode.JDBC_FAILED_WILL_RETRY, ex, query.toString(), LogUtils.toString(ex));
                    sleep(connRetryDelayMs);
                    continue;
                }
                // Reached by a repeated plain SQL error, a repeated no-resources error, or
                // connection errors past the retry window.
                updateDBStatus(DBStatus.FAILED, ex);
                throw ex;
            }
        }
    }

    private APASDataAccessException convertException(SQLException ex, String query){

        String errorClass = getSqlErrorClass(ex);
        // SQLSTATE class from the first two characters, e.g. "08006" gives "08", "57P01" gives
        // "57" and "53300" gives "53".
        if ("08".equals(errorClass) || "57".equals(errorClass)) { // SQLSTATE classes: connection exception, operator intervention
            return new DBConnectionException(ex);
        } else {
            if ("53".equals(errorClass)) {
                return new TempNoResourcesException(ex);
            }
            else {
                if (query != null) {
                    return new APASDataAccessException("Failed to execute database query: " + query, ex);
                }
                return new APASDataAccessException(ex);
            }
        }
    }

    private String getSqlErrorClass(SQLException ex){

        String sqlState = ex.getSQLState();
        // Only one level of the next-exception chain is consulted.
        if (sqlState == null && ex.getNextException() != null) {
            sqlState = ex.getNextException().getSQLState();
        }
        String errorClass = "";
        // A null or one-character state gives "", which maps to a generic APASDataAccessException.
        if ((sqlState != null) && (sqlState.length() >= 2)) {
            errorClass = sqlState.substring(0,2);
        }
        return errorClass;
    }

    private void updateDBStatus(DBStatus status, Throwable exception) {
        for (DBStatusChangeListener listener : listeners) {
            try {
                // An Exception from one listener does not stop the remaining listeners or the
                // query.
                listener.statusChanged(status, exception);
            } catch (Exception ex) {
                // nothing to do here
            }
        }
    }

    private void sleep(long millis) {
        try {
            // An interrupt only ends the current delay early; the retry loop carries on.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // nothing to do
        }
    }

    void setConnRetryTotalMs(long connRetryTotalMs) {
        this.connRetryTotalMs = connRetryTotalMs;
    }

    void setConnRetryDelaylMs(long connRetryDelayMs) {
        this.connRetryDelayMs = connRetryDelayMs;
    }

    void setNoResourcesRetryDelayMs(long noResourcesRetryDelayMs) {
        this.noResourcesRetryDelayMs = noResourcesRetryDelayMs;
    }

    DataSourceWrapper getDataSource() {
        return dbDataSource;
    }

    private void assertDatabaseConnectionNotNull() throws  APASDataAccessException{
        if (dbDataSource == null) {
            operLog.error(APASCode.JDBC_INVALID_DB_CONFIGURATION,  "database connection is null.");
            throw new  APASDataAccessException("database connection is null.");
        }
    }
}
