/*
 * A checked exception that carries only a message string.
 */
package com.jaltatia.apas.access.level;

public class InvalidStringFormatException extends Exception
{
	private static final long serialVersionUID = -810903447458115713L;

	public InvalidStringFormatException(String message)
	{
		super(message);
	}

}
