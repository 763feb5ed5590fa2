/*
 * Stand-in for the maker's presence data grid exception, which no registry serves: a data grid operation failed.
 */
package com.jaltatia.presence.datagrid.common;

public class DataGridException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataGridException(String message, Throwable cause) {
        super(message, cause);
    }
}
