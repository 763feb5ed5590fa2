/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * Where the loader is: the batch, the table of the current row and that row's old data.
 */
package org.jumpmind.symmetric.load;

import org.apache.ddlutils.model.Table;

public interface IDataLoaderContext {

    long getBatchId();

    String getTableName();

    String[] getColumnNames();

    String[] getKeyNames();

    /** @return the index of the column in {@link #getColumnNames()} */
    int getColumnIndex(String columnName);

    /** @return the current row's data before the change, if the batch carries it, else null */
    String[] getOldData();

    TableTemplate getTableTemplate();

    /** @return the tables the batch has loaded rows into so far */
    Table[] getAllTablesProcessed();
}
