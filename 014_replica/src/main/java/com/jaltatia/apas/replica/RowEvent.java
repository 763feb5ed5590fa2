package com.jaltatia.apas.replica;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * This class is a DTO that represents a single changed row in the database.
 * It holds the relevant attributes to identify the type of change and the
 * new data of the row from after the change.
 *
 *
 */
public final class RowEvent implements Serializable {
	
	/**
	 * Changing this value stops events serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = -3690509739239170787L;
	/**
	 * The types of change possible for this row.
	 * The type can be {@link #INSERT} when a new row is added, {@link #UPDATE}
	 * when an existing row is updated or {@link #DELETE}
	 * when a row is removed.
	 */
	public enum Type{
		@SuppressWarnings("javadoc")
		DELETE, INSERT, UPDATE
	};

	private final String tableName;
	private final String[] columns;
	private final String[] keys;
	private final Type type;
    private final String[] columnNames;
    private final String[] oldData;
    private final String[] keyNames;
    
    /**
     * @return the keyNames
     */
    public String[] getKeyNames() {
		return keyNames;
	}

	/**
     * Create a new row event.
     * 
     * @param tableName the table name of the changed row
     * @param type the change type.
     * @param columns the values of the row columns after the change.
     * @param keys the values of the primary keys of the row
     * @param keyNames the names of the primary keys of the row
     * @param columnNames the names of the columns of the row
     * @param oldData the old data of the row.  
     */
    public RowEvent(String tableName, Type type, String[] columns,
				String[] keys, String[] columnNames, String[] keyNames,
				String[] oldData) {
		super();
		// Arrays are kept as given and not copied. The getters hand out these same arrays, so a
		// change made by any caller is seen by every holder of the event.
		this.type = type;
		this.tableName = tableName;
		this.columns = columns;
		this.keys = keys;
		this.columnNames = columnNames;
		this.oldData = oldData;
		this.keyNames = keyNames;
	}

	
	/**
	 * @return the table name of the changed row.
	 */
	public String getTable() {
		return tableName;
	}
	
	/**
	 * @return an array of the column values after the change.
	 */
	public String[] getColumns() {
		return columns;
	}
	
	/**
	 * @param columnName the name of the column to check
	 * @return the index of the requested column, or if such a column doesn't exist, throws an exception
	 * @throws IllegalArgumentException if {@code columnName} refers to a 
	 * column that isn't specified in this event.
	 */
	public int getColumnIndex(String columnName) {
		// The match ignores case and returns the first hit. The index is a position in
		// getColumnNames, and an unknown name throws instead of returning -1.
		for (int i=0; i<columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(columnName)) {
				return i;
			}
			
		}
		throw new IllegalArgumentException(columnName + " is an unknown column in table " + tableName);
	}
	
	/**
	 * @return an array of the values of the primary keys of the row.
	 */
	public String[] getKeys() {
		return keys;
	}
	
	/**
	 * @return the type of change that was made in this row.
	 */
	public Type getType() {
		return type;
	}
	
	/**
     * Gets the names of the columns.
     * 
     * @return the array
     */
    public String[] getColumnNames() {
        return columnNames;
    }

	
	/**
	 * @return an array of the old data of the row.
	 */
	public String[] getOldData(){
		return oldData;
	}
	
	@Override
	public String toString() {
		// keys, keyNames and oldData are left out of this text.
		return tableName + " : " + type + " : " + Arrays.toString(columnNames) + " : " + Arrays.toString(columns);
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof RowEvent)) {
			return false;
		}
		RowEvent otherRow = (RowEvent)o;
		if (type != otherRow.getType()) {
			return false;
		}
		if (!tableName.equals(otherRow.getTable())) {
			return false;
		}
		if (!Arrays.equals(columns, otherRow.getColumns())) {
			return false;
		}
		if (!Arrays.equals(keys, otherRow.getKeys())) {
			return false;
		}

		if (!Arrays.equals(columnNames, otherRow.getColumnNames())) {
			return false;
		}
		
		if (!Arrays.equals(oldData, otherRow.getOldData())) {
			return false;
		}
		
		if (!Arrays.equals(keyNames, otherRow.getKeyNames())) {
			return false;
		}
		return true;
	}
}
