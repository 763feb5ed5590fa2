/*
 * Unchecked APAS exception carrying a message and, optionally, the Exception that caused it.
 */
package com.jaltatia.apas.exceptions;

public class APASCommunicationException extends APASException {

	private static final long serialVersionUID = 1536844762572833627L;

    /**
     * Accepts only Exception causes, not other Throwables.
     */
    public APASCommunicationException (String message, Exception ex)
    {        
    	super(message,ex);
        
    }
    public APASCommunicationException (String message)
    {        
    	super(message);
    }
	
}
