/*
 * Unchecked root of the exceptions here, so callers need not declare or catch them.
 */
package com.jaltatia.apas.exceptions;

public class APASException extends RuntimeException {

	/**
	 * The message is derived from the cause.
	 */
	public APASException(Throwable e) {
		super(e);
	}

	public APASException (String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public APASException (String message)
	{
		super(message);
	}
}
