/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * The loader's handle on one target table.
 */
package org.jumpmind.symmetric.load;

import org.apache.ddlutils.model.Table;

public class TableTemplate {

    private final Table table;

    public TableTemplate(Table table) {
        this.table = table;
    }

    /** @return the table's model: name and schema */
    public Table getTable() {
        return table;
    }
}
