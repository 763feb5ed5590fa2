package com.jaltatia.apas.lps.api.exceptions;

//! Exception to throw when the provider is not reday to be used
public class InvalidStatusException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Base for status failures: catching it also catches not-started and suspended.
	 */
	public InvalidStatusException(String message)
	{
		super(message);
	}

}
