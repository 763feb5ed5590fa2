/*
 * Checked exception that lifecycle listeners throw to make a start, stop, suspend or resume step
 * fail.
 */
package com.jaltatia.apas.lps.impl.lifecycle;

public class LifecycleException extends Exception {

    private static final long serialVersionUID = 1L;

    public LifecycleException(Exception cause) {
		super(cause);
	}

	public LifecycleException(String message, Exception cause) {
		super(message, cause);
	}

	public LifecycleException(String message) {
		super(message);
	}
}
