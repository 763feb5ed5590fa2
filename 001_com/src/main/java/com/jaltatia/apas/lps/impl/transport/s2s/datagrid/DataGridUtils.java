/*
 * Static access to LpsDataGridImpl: getDataGrid delegates to getInstance with the given
 * properties, and a separate default grid is held in a static field that only setDefaultDataGrid
 * changes.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.impl.LpsProperties;

public final class DataGridUtils {
    @SuppressWarnings("unused")
    private DataGridUtils() {}

    private static LpsDataGridImpl grid;

    public static LpsDataGridImpl getDataGrid(LpsProperties lpsProps) {
        return LpsDataGridImpl.getInstance(lpsProps);
    }

    public static LpsDataGridImpl getDefaultDataGrid() {
        return grid;
    }

    public static void setDefaultDataGrid(LpsDataGridImpl dataGrid) {
        grid = dataGrid;
    }

}
