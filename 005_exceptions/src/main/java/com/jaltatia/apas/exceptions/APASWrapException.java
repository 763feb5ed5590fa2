package com.jaltatia.apas.exceptions;

/**
*This class is a wrapper for other exceptions occuring.
*/
public class APASWrapException extends APASException {

	/**
	* Constructor
	* 
	* @param t The Throwable object to wrap.
	*/
	public APASWrapException (Throwable t)
	{
		// The message defaults to the wrapped throwable's toString(), or null when t is null.
		super(t);
	}
	
	/**
	* Constructor
	* 
	* @param message Error message.
	* @param throwable Exception to wrap.
	*/
	public APASWrapException ( String message, Throwable throwable)
	{
		super( message, throwable );
	}

}
