package com.jaltatia.apas.lps.impl.lifecycle;

/**
 * The functionality is to allow to set LpsLifecycle.
 */
public interface LpsLifecycleUser {
	/**
	 * Set {@link LpsLifecycle}.
	 * @param lpsLifecycle New LpsLifecycle value.
	 */
	void setLpsLifecycle(LpsLifecycle lpsLifecycle);
}
