/*
 * Checked exception that wraps another exception raised while publishing.
 */
package com.jaltatia.apas.lps.impl.transport;

public class PublishTransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public PublishTransportException(Exception e) {
		super(e);
	}
}
