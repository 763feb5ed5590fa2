/*
 * Creates physical connections through DriverManager and sets each one's session search_path to
 * the configured schema before returning it, so unqualified names resolve there. If setting the
 * path fails, the statement and connection are closed and the error is rethrown.
 */
package com.jaltatia.apas.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;

/**
 * JDBC Connection factory which sets current-schema search path for statements returned by new Connection.
 */
public class PostgresDriverManagerConnectionFactory extends DriverManagerConnectionFactory {

    private String schema;

    public PostgresDriverManagerConnectionFactory(String connectUri, String schema, String userName, String password) {
        super(connectUri, userName, password);
        this.schema = schema;
    }

    @Override
    public Connection createConnection() throws SQLException {
        Connection connection = super.createConnection();
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            // The schema text is inserted verbatim, so it must already be a valid search_path
            // value.
            stmt.executeUpdate("SET search_path TO " + schema);
        } catch (SQLException ex) {
            close(stmt, connection);
            throw ex;
        }
        // Passing null keeps the connection open for the caller.
        close(stmt, null);
        return connection;
    }

    private void close(Statement stmt, Connection conn) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ex) {
            }
        }
    }
}
