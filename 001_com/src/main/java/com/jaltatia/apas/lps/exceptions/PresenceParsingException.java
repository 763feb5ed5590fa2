/*
 * Checked exception for presence parsing failures, built either from a message or from a wrapped
 * cause.
 */
package com.jaltatia.apas.lps.exceptions;

public class PresenceParsingException extends Exception
{

	private static final long serialVersionUID = 1L;

	public PresenceParsingException(Exception exception)
	{
		super(exception);
	}

	public PresenceParsingException(String message)
	{
		super(message);
	}

}
