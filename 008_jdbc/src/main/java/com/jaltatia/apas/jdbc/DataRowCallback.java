package com.jaltatia.apas.jdbc;

/**
 * Callback interface of data row callbacks
 */
public interface DataRowCallback<T> {

    /**
     * Process the data row from table with specific parsing rules.
     * @param row the data row
     */
    void processRow(T row);
}
