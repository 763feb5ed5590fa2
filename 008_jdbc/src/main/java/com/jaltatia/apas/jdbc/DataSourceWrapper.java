package com.jaltatia.apas.jdbc;

import com.jaltatia.apas.exceptions.APASException;
import com.jaltatia.apas.exceptions.InvalidConfigurationException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Encapsulates work with database connection pool (via Apache Commons DBCP library).
 *
 */
public class DataSourceWrapper {

    /**
     * Divisor for the idle-eviction interval. With the 1,800,000 ms idle timeout that JDBCWrapper
     * passes, the evictor runs every 360,000 ms, so a connection can stay idle up to about 36
     * minutes before it is closed.
     */
    private static final int DELAY_SENSITIVITY = 5;

    private ConnectionFactory connectionFactory;
    private DataSource dataSource;
    private ObjectPool connectionPool;
    private String dbType = "";
    private String connectionInfo = "";

    /**
     * @param jdbcConfig configuration of database connection.
     * @param closeIdleConnectionsAfterMs idle time (milliseconds) after which pooled connections are closed;
     *                                    idle connections are checked every
     *                                    closeIdleConnectionsAfterMs / DELAY_SENSITIVITY milliseconds.
     * @param readOnly make connections read-only.
     */
    public DataSourceWrapper(JDBCConfig jdbcConfig, long closeIdleConnectionsAfterMs, boolean readOnly) {
        // Order matters: initialiseDataSource hands connectionFactory to
        // PoolableConnectionFactory, so the factory must exist first.
        initialiseConnectionFactory(jdbcConfig);
        initialiseDataSource(jdbcConfig, closeIdleConnectionsAfterMs, readOnly);
    }

    /**
     * Closes the instance of data source.
     */
    public void close() {
        try {
            // Exceptions from closing the pool are swallowed, so close never fails the caller.
            connectionPool.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Returns database type used by this instance.
     * @return database type.
     */
    public String getDbType(){
        return dbType;
    }

    /**
     * Prepare and return the SQL connection from underlying data source instance.
     * @return SQL connection.
     * @throws SQLException in the case of any internal errors of data source.
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Return information about connection instance for debugging or log messages.
     * @return String representation of connection (without database password for security reasons).
     */
    public String getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Forcefully close connection instance.
     * Closes the innermost physical connection behind the pooled wrappers first,
     * then closes the given connection itself.
     * @param conn connection object.
     */
    public void forceCloseConnection(Connection conn) {
        // Unwraps every DelegatingConnection layer down to the physical connection. getDelegate
        // can yield null, which the null checks below tolerate. Reaching through the pool's
        // wrapper relies on setAccessToUnderlyingConnectionAllowed(true) in initialiseDataSource.
        Connection realConn = conn;
        try {
            // get inner connection
            while (realConn instanceof DelegatingConnection) {
                DelegatingConnection delConn = (DelegatingConnection) realConn;
                realConn = delConn.getDelegate();
            }
        } finally {
            if (realConn != null) {
                try {
                    realConn.close();
                } catch (Exception e) {
                    //nothing to do
                }
            }

            // The outer wrapper is closed last, after the connection beneath it is already closed.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    //nothing to do
                }
            }
        }
    }

    final void initialiseConnectionFactory(JDBCConfig jdbcConfig) throws InvalidConfigurationException {

        dbType = jdbcConfig.getDbType(); //get dbtype from jdbcConfig
        String driverName = jdbcConfig.getDriverName();
        String dbUrl = jdbcConfig.getDbUrl();

        // Used only in log and error messages; the password is always masked.
        connectionInfo = new StringBuilder()
                .append("Postgres").append(", ")
                .append("host=[").append(jdbcConfig.getDbHost()).append("], ")
                .append("port=[").append(jdbcConfig.getDbPort()).append("], ")
                .append("dbname=[").append(jdbcConfig.getDbName()).append("], ")
                .append("schema=[").append(jdbcConfig.getDbSchema()).append("], ")
                .append("username=[").append(jdbcConfig.getDbUserName()).append("], ")
                .append("password = [***]")
                .toString();

        try {
            // Loading the class lets the driver register with DriverManager before any connection
            // is requested. A missing driver surfaces as APASException.
            Class.forName(driverName);
        } catch (ClassNotFoundException ex) {
            throw new APASException("Database driver not found: " + driverName, ex);
        }

        // Case-sensitive match: only exactly "Postgres" gets the factory that sets the schema
        // search path. Any other value ignores getDbSchema.
        if ("Postgres".equals(dbType)) {
            connectionFactory = new PostgresDriverManagerConnectionFactory(dbUrl,
                jdbcConfig.getDbSchema(), jdbcConfig.getDbUserName(), jdbcConfig.getDbPassword());
        } else {
            // OK proceed and create connection by default provider
            connectionFactory = new DriverManagerConnectionFactory(dbUrl,
                    jdbcConfig.getDbUserName(),
                    jdbcConfig.getDbPassword());
        }
    }

    final void initialiseDataSource(JDBCConfig jdbcConfig, long closeIdleConnectionsAfterMs, boolean readOnly) {


        // The pool starts with no factory; PoolableConnectionFactory below installs itself. Active
        // and idle counts are unbounded, the pool grows on exhaustion (2), there is no wait, and
        // nothing is tested on borrow or return. The evictor runs every
        // closeIdleConnectionsAfterMs / DELAY_SENSITIVITY ms, examines all idle connections (-1),
        // and closes those idle for at least closeIdleConnectionsAfterMs.
        connectionPool = new GenericObjectPool( null, // Factory
                -1, // Max active
                (byte) 2, // When exhausted: grow
                -1L,  // Max wait
                -1, // Max idle
                false,
                false,
                closeIdleConnectionsAfterMs / DELAY_SENSITIVITY,
                -1, // Num tests per eviction run
                closeIdleConnectionsAfterMs,
                false);

        // Prepared statements are pooled per connection without limits, growing when exhausted.
        KeyedObjectPoolFactory statementPool =
                new GenericKeyedObjectPoolFactory(
                        null,
                        -1,
                        (byte) 2,
                        -1L,
                        -1);
        // The instance is not kept, because its constructor registers it as connectionPool's
        // factory, which lets the pool create connections. null means no validation query;
        // connections default to readOnly and to auto-commit.
        new PoolableConnectionFactory(
                connectionFactory,
                connectionPool,
                statementPool,
                null,
                readOnly,
                true
                );
         PoolingDataSource poolingDataSource = new PoolingDataSource(connectionPool);
         // Required so forceCloseConnection can reach the physical connection through the pool's
         // wrapper.
         poolingDataSource.setAccessToUnderlyingConnectionAllowed(true);
         dataSource = poolingDataSource;
    }

    /**
     * Leaves pool, data source and factory unset; close and getConnection fail until they are
     * initialised.
     */
    DataSourceWrapper() {
    }

    ConnectionFactory getConnectionFactory() {
        return this.connectionFactory;
    }

    /**
     * Sets the connection factory.
     * @param connectionFactory
     */
    public void setConnectionFactory(ConnectionFactory connectionFactory){
        // Has no effect on an already built pool, which keeps the factory it was given in
        // initialiseDataSource.
        this.connectionFactory = connectionFactory;
    }
}
