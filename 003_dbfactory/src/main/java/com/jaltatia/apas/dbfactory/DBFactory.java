package com.jaltatia.apas.dbfactory;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.jdbc.JDBCWrapper;

/**
 * Database Factory service
 */
public interface DBFactory {
	/**
	 * Uses DBConfig to produce opened read-only JDBCWrapper
	 * @param productType product type passed to the wrapper
	 * @param processName process name passed to the wrapper
	 * @return opened jdbcWrapper
	 * @throws InvalidConfigurationException
	 *
	 */
	public JDBCWrapper create(String productType, String processName) throws InvalidConfigurationException;

	/**
	 * Uses DBConfig to produce opened JDBCWrapper
	 * @param productType product type passed to the wrapper
	 * @param processName process name passed to the wrapper
	 * @param readOnly read-only flag passed to the wrapper
	 * @return opened jdbcWrapper
	 * @throws InvalidConfigurationException
	 */
	public JDBCWrapper create(String productType, String processName, boolean readOnly) throws InvalidConfigurationException;

	/**
	 * Listeners get databaseParamsChanged whenever the component takes on a configuration that
	 * differs from the current one.
	 */
	public void addDBFactoryListener(DBFactoryListener listener);
	/**
	 * Removing a listener that was never added has no effect on the list.
	 */
	public void removeDBFactoryListener(DBFactoryListener listener);
}
