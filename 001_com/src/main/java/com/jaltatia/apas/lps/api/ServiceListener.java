package com.jaltatia.apas.lps.api;

/**
 * Asynchronous Service status listener.
 * <p>
 * If some listener is registered new status / error can be received as soon as changed. Long running handling of
 * onServiceStatusChanged leads to inappropriate overall behaviour, so we discourage from making of synchronous
 * listeners.
 * <p>
 * Service instances are returned to AS developers. The properties of a Service shall not be modified by developers;
 * modifications lead to inconsistent behaviour.
 * 
 */
public interface ServiceListener {

	/**
	 * Signal for AS, that specified service got started or stopped down
	 * 
	 * @param service
	 * @param status
	 */
	void onServiceStatusChanged(Service service, Service.Status status);

	/**
	 * Signal for AS, that specified service is not works correctly e.g. can't serve some part of it functionality,but main
	 * functionality is working
	 * 
	 * @param service
	 *            {@link Service}
	 * @param throwable
	 */
	void onAsynchronousException(Service service, Throwable throwable);
}
