/*
 * Gives JDBCQuery implementors defaults: a fixed fetch size and a no-op parameter step for queries
 * without placeholders; subclasses still supply SQL, row parsing and toString.
 */
package com.jaltatia.apas.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base implementation of query interface.
 *
 */
public abstract class AbstractJDBCQuery<T> implements JDBCQuery<T> {

    /**
     * Shared fetch-size hint, overridable via getFetchSize.
     */
    private static final int DEFAULT_FETCH_SIZE = 100;

    /**
     * {@inheritDoc}
     */
    @Override
    abstract public String toString();

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFetchSize() {
        return DEFAULT_FETCH_SIZE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populateParameters(PreparedStatement pstmt) throws SQLException {
    }

}
