/*
 * Checked exception that wraps a causing exception and adds no message.
 */
package com.jaltatia.apas.lps.api.exceptions;

public class InvalidIdentityException extends Exception
{

	private static final long serialVersionUID = 1L;

	public InvalidIdentityException(Exception e)
	{
		super(e);
	}
}
