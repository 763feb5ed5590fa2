package com.jaltatia.apas.jdbc;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;

/**
 * Wrapper factory.
 *
 */
public interface JDBCWrapperFactory {

    /**
     * Creates a new instance of JDBC wrapper and connects to database.
     * @param jdbcConfig configuration of database connection.
     * @param pingDatabase ping the database to verify connectivity.
     * @param productType type of product for logging purposes.
     * @param processName name of process for logging purposes.
     * @param readOnly read only connections.
     */
    public JDBCWrapper create(JDBCConfig jdbcConfig, boolean pingDatabase, String productType, String processName, boolean readOnly)
                         throws InvalidConfigurationException;
}
