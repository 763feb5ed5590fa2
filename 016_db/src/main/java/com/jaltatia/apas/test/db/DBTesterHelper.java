package com.jaltatia.apas.test.db;

import java.io.InputStream;
import java.io.StringReader;

import org.dbunit.Assertion;
import org.dbunit.IDatabaseTester;
import org.dbunit.dataset.Column;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableIterator;
import org.dbunit.dataset.ReplacementDataSet;
import org.dbunit.dataset.SortedTable;
import org.dbunit.dataset.filter.DefaultColumnFilter;
import org.dbunit.dataset.xml.FlatXmlDataSet;

/**
 * Helper class to load XML data into DB based on IDatabaseTester object. {@link FlatXmlDataSet} is
 * used as dataset.<br />
 * <b>Note:</b> 'null' string in the dataset will be replaced by a real {@code null}.<br />
 */
public class DBTesterHelper
{

    /**
     * Loads a string containing flat XML dataset into the DB based on given databaseTester.
     * 
     * @param databaseTester should be an instance of IDatabaseTester
     * @param data a string with a correct {@link FlatXmlDataSet}
     * @throws Exception if the dataset cannot be created from the provided string or if there are
     *         some errors while loading into DB.
     */
    public static void loadData(IDatabaseTester databaseTester, String data) throws Exception
    {
        loadData(databaseTester, new FlatXmlDataSet(new StringReader(data)));
    }

    /**
     * Loads an input stream to the DB based on given IDatabaseTester.
     * 
     * @param databaseTester should be an instance of IDatabaseTester
     * @param is an input stream containing flat XML dataset
     * @throws Exception if the dataset cannot be created from the provided stream or if there are
     *         some errors while loading into DB.
     */
    public static void loadData(IDatabaseTester databaseTester, InputStream is) throws Exception
    {
        loadData(databaseTester, new FlatXmlDataSet(is));
    }

    private static void loadData(IDatabaseTester databaseTester, FlatXmlDataSet flatXmlDataSet) throws Exception
    {
        ReplacementDataSet dataSet = new ReplacementDataSet(flatXmlDataSet);
        dataSet.addReplacementObject("null", null);

        databaseTester.setDataSet(dataSet);
        // Applies the tester's setup operation with the dataset set above.
        databaseTester.onSetup();
    }

    /**
     * Compares currently loaded data in DB with expected data from expectedData. Both tables are
     * sorted by the first column of the expected table before comparing.
     * 
     * @param databaseTester should be an instance of IDatabaseTester
     * @param expectedData a string containing a flat XML dataset to be used as the expected data.
     * @throws Exception if the data cannot be read or compared.
     */
    public static void verifyData(IDatabaseTester databaseTester, String expectedData) throws Exception
    {
        ReplacementDataSet expectedDataSet = new ReplacementDataSet(new FlatXmlDataSet(new StringReader(expectedData)));
        // Use the same 'null' replacement as in loading, so values written as null in the dataset
        // compare equal to SQL NULL.
        expectedDataSet.addReplacementObject("null", null);
        // Read from the DB only the tables named in the expected dataset.
        IDataSet actualDataSet = databaseTester.getConnection().createDataSet(expectedDataSet.getTableNames());

        ITableIterator tableIterator = expectedDataSet.iterator();
        while (tableIterator.next())
        {
            // load expected table
            ITable expectedTable = tableIterator.getTable();
            ITable sortedExpectedTable = expectedTable;
            // A flat XML table with no attributes has no columns, so there is no column to sort by
            // and the table stays unsorted.
            if (0 < expectedTable.getTableMetaData().getColumns().length)
            {
                sortedExpectedTable = new SortedTable(expectedTable, new Column[] { expectedTable.getTableMetaData().getColumns()[0] });
            }
            // load actual table
            String tableName = expectedTable.getTableMetaData().getTableName();
            ITable actualTable = actualDataSet.getTable(tableName);
            ITable sortedActualTable = actualTable;
            if (0 < expectedTable.getTableMetaData().getColumns().length)
            {
                // Keep only the expected columns, so extra columns in the DB table do not fail the
                // comparison. The sort column is then taken from this filtered table's own
                // metadata, not the expected table's, and it is found by the name of the expected
                // table's first column.
                ITable tempTable = DefaultColumnFilter.includedColumnsTable(actualTable, expectedTable.getTableMetaData()
                                                                                                     .getColumns());
                String column0Name = expectedTable.getTableMetaData().getColumns()[0].getColumnName();
                Column sortColumn = tempTable.getTableMetaData().getColumns()[tempTable.getTableMetaData()
                                                                                       .getColumnIndex(column0Name)];
                sortedActualTable = new SortedTable(tempTable, new Column[] { sortColumn });
            }

            // Skip the check when both tables are empty. A flat XML table with no attributes has
            // no columns, and the actual table would then keep all its columns, so an empty table
            // would otherwise fail on column mismatch.
            if (0 < expectedTable.getRowCount() || 0 < sortedActualTable.getRowCount())
            {
                Assertion.assertEquals(sortedExpectedTable, sortedActualTable);
            }
        }
    }
}
