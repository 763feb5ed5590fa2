package com.jaltatia.apas.jdbc;

/**
 * Possible states of database connection.
 *
 */
public enum DBStatus {
    /**
     * Status is unknown.
     */
    UNKNOWN,
    /**
     * Connection is established.
     */
    OK,
    /**
     * Connection is broken, failover is in progress.
     */
    RETRYING,
    /**
     * Connection is failed.
     */
    FAILED,
}
