package com.jaltatia.apas.lps.api.exceptions;

/**
 * A service of the LPS failed, or could not be reached.
 */
public class ServiceException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * The failure of the underlying service is kept as the cause.
	 */
	public ServiceException(Throwable cause)
	{
		super(cause);
	}

	public ServiceException(String message)
	{
		super(message);
	}
}
