/*
 * Unchecked APAS exception with a message, optionally plus its Throwable cause.
 */
package com.jaltatia.apas.exceptions;

public class InvalidConfigurationException extends APASException{


	public InvalidConfigurationException(String message, Throwable ex) {
		super(message, ex);
	}

	public InvalidConfigurationException(String message) {
		super(message);
	}
    
    
}
