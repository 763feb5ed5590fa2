package com.jaltatia.apas.lps.exceptions;

//! Generic Exception to throw when there's an Error on the S2S protocol communication
public class S2SException extends Exception
{

	private static final long serialVersionUID = 1L;

	public S2SException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the original failure as the cause so protocol errors stay traceable.
	 */
	public S2SException(String message, Exception cause)
	{
		super(message, cause);
	}
}
