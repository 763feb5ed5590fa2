package com.jaltatia.apas.dbfactory;

import java.util.EventListener;

/**
 * DBFactory listener for callback when params change
 */
public interface DBFactoryListener extends EventListener {
	/**
	 * Called when DB Params change
	 */
	public void databaseParamsChanged();
}
