/*
 * Parses comma-separated status tables, renames and translates selected columns through a mapping
 * loaded from the status-mapping.xml resource, and merges each row into a ComponentStatusXML tree.
 * mergeFilesIntoStatusXML drives this path for each reader: convertCSVToTable builds rows with the
 * header first, mapTable applies the mapping, and mergeTableIntoStatusXML finds or creates a
 * component per row. The mapping is static and loaded once when the class initialises.
 */
package com.jaltatia.apas.fw.api.status;

import com.jaltatia.apas.fw.util.TypeConversionUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Set of methods to simplify working with CSV files
 * containing status information for status node merging.
 * 
 */

public final class ComponentStatusCSV {
	/**
	 * Initial capacities only; the buffer and table grow past them.
	 */
	private static final int DEFAULT_CSV_TABLE_STRING_SIZE = 128;
	private static final int DEFAULT_CSV_TABLE_SIZE = 10;

	private ComponentStatusCSV() {
	};

	/**
	 * The first line is the header and may not contain an empty cell. Each later line must have
	 * the header's cell count or an IOException is thrown. Empty cells become null. Reading stops
	 * once ready() returns false. Rows are fixed-size views, so cells can be replaced but not
	 * added.
	 */
	public static List<List<String>> convertCSVToTable(BufferedReader csvReader) throws IOException {
		List<List<String>> table = new ArrayList<List<String>>(DEFAULT_CSV_TABLE_SIZE);
		int nColumns = -1;
		String columnsLine = null;

		while (csvReader.ready()) {
			String line = csvReader.readLine();
			if (null == line) {
				continue;
			}
			List<String> row = Arrays.asList(convertCSVLine(line));
			boolean nulled = false;
			int n = row.size();
			for (int i = 0; i < n; i++) {
				String column = row.get(i);
				if (column.length() == 0) {
					row.set(i, null);
					nulled = true;
				}
			}
			if (nColumns == -1) {
				if (nulled) {
					throw new IOException("Error: table may not have an empty column name (" + line
							+ ")");
				}
				nColumns = row.size();
				columnsLine = line;
			}
			else if (row.size() != nColumns) {
				throw new IOException("Expected " + nColumns + " columns, found " + row.size()
						+ "; colums=" + columnsLine + ", line=" + line);
			}
			table.add(row);
		}
		return table;
	}

	public static String[] convertCSVLine(String line) {
		// The -1 limit keeps trailing empty fields, so "a,b," yields three cells, which keeps the
		// column-count check meaningful; quotes get no special handling.
		return line.split(",", -1);
	}

	/**
	 * Keys are "mapping.<column>" for a column's new name and "<column>.<value>" for a value's
	 * translation.
	 */
	private static final Properties MAPPING = new Properties();
	static {
		try {
			MAPPING.loadFromXML(ClassLoader.getSystemClassLoader().getResourceAsStream(
					"status-mapping.xml"));
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	public static String getMappingDefinition(String attributeName) {
		String mapped = (String)MAPPING.get("mapping." + attributeName);
		return TypeConversionUtility.getNullIfEmpty(mapped);
	}

	/**
	 * Falls back to the value itself: with status.1=up, ("status","1") gives "up" but
	 * ("status","2") gives "2".
	 */
	public static String getMapping(String attributeName, String attributeValue) {
		String mapped = (String)MAPPING.get(attributeName + "." + attributeValue);
		mapped = TypeConversionUtility.getNullIfEmpty(mapped);
		if (mapped == null) {
			return attributeValue;
		}
		return mapped;
	}

	/**
	 * Renames each header column that has a mapping definition and translates that column's cells
	 * in place, looking values up under the new name. Example: with mapping.st=status and
	 * status.1=up, header "st" becomes "status" and cell "1" becomes "up". A table with no mapped
	 * column is returned as is; otherwise the outer list must support set.
	 */
	public static List<List<String>> mapTable(List<List<String>> table) {
		if ((table == null) || (table.size() == 0) ||
				(table.get(0).size() == 0)) {
			return table;
		}

		List<String> originalColumns = table.get(0);
		List<String> columns = new ArrayList<String>();
		List<int[]> mapping = new ArrayList<int[]>();

		int addedColumns = 0;

		// First we check the mapping definitions and create new columns for the values that are to
		// be mapped.
		int iMap = 0;
		for (String column : originalColumns) {
			String mapped = getMappingDefinition(column);
			if (mapped != null) {
				addedColumns++;
				columns.add(mapped);
				int[] mappingItem = new int[2];
				mappingItem[0] = iMap;
				// Always equals iMap, because exactly one name is added per original column, so a
				// cell is translated in its own position.
				mappingItem[1] = columns.size() - 1;
				mapping.add(mappingItem);
			}
			else {
				columns.add(column);
			}
			iMap++;
		}

		if (addedColumns == 0) {
			return table;
		}

		// Ok, something is to be mapped.
		table.set(0, columns);

		int n = table.size();
		for (int iRow = 1; iRow < n; iRow++) {
			// Copying leaves the row list built by convertCSVToTable unchanged.
			List<String> row = new ArrayList<String>(table.get(iRow));
			int m = mapping.size();
			for (int i = 0; i < m; i++) {
				int[] mappingItem = mapping.get(i);
				int iColumn = mappingItem[0];
				String mapped = getMapping(columns.get(iColumn), row.get(iColumn));
				row.set(mappingItem[1], mapped);
			}
			table.set(iRow, row);
		}

		return table;
	}
	
	/**
	 * Readers are processed in list order, so tables from earlier readers stay merged when a later
	 * one fails; an IOException is wrapped in a plain Exception.
	 */
	public static void mergeFilesIntoStatusXML(ComponentStatusXML statusXML, List<FileReader> fileReaders) throws Exception{
		for (FileReader fileReader: fileReaders){
			BufferedReader reader = new BufferedReader(fileReader);
			List<List<String>> psTable = null;

			try {
				psTable = convertCSVToTable(reader);
				psTable = mapTable(psTable);
				// And here we merge the data back into the XML.
				mergeTableIntoStatusXML(statusXML, psTable);
			}
			catch (IOException e) {
				throw new Exception("Invalid fileReader \n" + (psTable == null ? "" : getTableAsString(psTable)), e);
			}
		}
	}
	
	/**
	 * A row's cid is looked up anywhere under the root. Otherwise a new component is created under
	 * the component named in the parent column, or under the sub-root when that parent is not
	 * found but a cid exists. Rows with no match and nowhere to attach are skipped. Returns the
	 * count of merged rows, or 0 when the header has neither a "parent" nor a "cid" column.
	 */
	public static int mergeTableIntoStatusXML(ComponentStatusXML statusXML, List<List<String>> table) {

		// Get the column numbers for the identifying columns.
		List<String> columns = table.get(0);
		int iParent = columns.indexOf("parent"); // may be -1
		int iCid = columns.indexOf("cid"); // may be -1

		// If there are no columns with interesting data, exit.
		if (iParent == -1 && iCid == -1)
			return 0;

		int merged = 0;
		int n = table.size();
		for (int i = 1; i < n; i++) {
			List<String> row = table.get(i);

			ComponentStatus component = null;

			String cid = iCid == -1 ? null : TypeConversionUtility.getNullIfEmpty(row.get(iCid));
			if (cid != null) {
				component = statusXML.getRootComponent().findComponentByName(cid);
			}

			if (component == null) {
				String parent = iParent == -1 ? null : row.get(iParent);
				ComponentStatus parentComponent = null;

				if (parent != null) {
					parentComponent = statusXML.getRootComponent().findComponentByName(parent);
				}

				if (parentComponent == null && cid != null) {
					// No parent present, attach to sub root.
					parentComponent = statusXML.getSubRootComponent();
				}

				if (parentComponent != null) {
					// cid may be null here when only the parent column matched.
					component = new ComponentStatus(cid);
					parentComponent.addOrUpdateComponent(component);
				}
			}

			if (component != null) {
				// Merge in all attributes from here.
				component.mergeAttributes(columns, row);
				merged++;
			}
		}

		// Return the number of components modified.
		return merged;
	}

	/**
	 * Null cells print as "null".
	 */
	public static String getTableAsString(List<List<String>> table) {
		StringBuffer sbuf = new StringBuffer(DEFAULT_CSV_TABLE_STRING_SIZE);
		for (List<String> row : table) {
			int n = row.size();
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sbuf.append(',');
				sbuf.append(row.get(i));
			}
			sbuf.append('\n');
		}

		return sbuf.toString();
	}
}
