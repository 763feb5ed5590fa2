package com.jaltatia.apas.lps.api.exceptions;

//! Exception the throw when a user defined structure does not follow the needed definitions
public class InvalidDefinitionException extends Exception
{

	private static final long serialVersionUID = 1L;

	public InvalidDefinitionException(String msg)
	{
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause so its stack trace is preserved.
	 */
	public InvalidDefinitionException(String msg, Exception e)
	{
		super(msg, e);
	}

	public InvalidDefinitionException(Exception e)
	{
		super(e);
	}
}
