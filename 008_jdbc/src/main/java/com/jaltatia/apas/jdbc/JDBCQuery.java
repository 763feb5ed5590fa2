package com.jaltatia.apas.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A query interface.
 * It provides SQL query stmt, methods to set parameters in java.sql.PreparedStatement.
 * Methods to parse row must be also implemented there.
 *
 */
public interface JDBCQuery<T> {

    /**
     * Return the SQL query string prepared for precompiling by java.sql.PreparedStatement engine.
     * @return SQL query string prepared for precompiling
     */
    String getPreparedSQL();

    /**
     * Populate parameters of java.sql.PreparedStatement instance with query parameters specific to implementor.
     * @param pstmt prepared SQL statement.
     * @throws SQLException in the case of internal errors of java.sql.PreparedStatement.
     */
    void populateParameters(PreparedStatement pstmt) throws SQLException;

    /**
     * Parses the Java object from single row of database resultset.
     * @param rs the resultset instance.
     * @return The Java object parsed from row of database resultset.
     * @throws SQLException in the case of internal errors of java.sql.ResultSet.
     */
    T parseRow(ResultSet rs) throws SQLException;

    /**
     * Defines the fetch size for ResultSet engine.
     * Set fetch size to 0 to get full resultset at once.
     * @return fetch size for ResultSet engine.
     */
    int getFetchSize();

    /**
     * Return a string by method implementors, preferable, with information about query.
     * This string and methods related should be useful in log messages describing query.
     * @return string representation
     */
    @Override
    String toString();
}
