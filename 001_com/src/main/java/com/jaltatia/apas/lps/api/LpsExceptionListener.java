/*
 * Receives LpsException reports, with separate callbacks for server errors and connection errors.
 */
package com.jaltatia.apas.lps.api;

public interface LpsExceptionListener {
	
	void onUmServerException(LpsException exception);
	void onUmServerConnectionException(LpsException exception);
	void onIpsException(LpsException exception);
	void onIpsConectionException(LpsException exception);
}
