/*
 * Signals a 503 service-unavailable condition as an S2SException, carrying the caller-supplied
 * tryAfter value unchanged for whoever catches it.
 */
package com.jaltatia.apas.lps.impl.transport.s2s;

import com.jaltatia.apas.lps.exceptions.S2SException;

public final class ServiceUnavailableException extends S2SException {

	private static final long serialVersionUID = 3597850535513299371L;
	private final int tryAfter;
	
	public ServiceUnavailableException(final int tryAfter) {
		super ("Service unavailable (503)", new Exception (""));
		this.tryAfter = tryAfter;

	}
	public int getTryAfter() {
		return tryAfter;
	}
}
