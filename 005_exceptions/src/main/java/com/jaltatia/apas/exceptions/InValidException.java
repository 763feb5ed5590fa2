/*
 * Unchecked APAS exception with a message and an optional Throwable cause, adding no state.
 */
package com.jaltatia.apas.exceptions;

public class InValidException extends APASException {

	 public InValidException(String message)
	    {
	        super(message);
	    }
	    
	    public InValidException(String message, Throwable t)
	    {
	        super(message, t);
	    }
	    
	   

}
