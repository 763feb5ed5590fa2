/*
 * Unchecked APAS exception with a message and an optional Exception cause.
 */
package com.jaltatia.apas.exceptions;

public class ServiceTemporarilyUnavailable extends APASException {

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible across recompiles.
	 */
	private static final long serialVersionUID = -3095562143126830353L;

    public ServiceTemporarilyUnavailable (String message, Exception ex)
    {        
    	super(message,ex);
        
    }
    public ServiceTemporarilyUnavailable (String message)
    {        
    	super(message);
    }
    
}
