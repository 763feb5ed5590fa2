/*
 * Signals that database resources are temporarily unavailable, as an unchecked
 * APASDataAccessException whose message-less constructors supply a fixed default text.
 */
package com.jaltatia.apas.jdbc.exception;

/**
 * 
 * System exception indicating the database be temporarily unavailable.
 *
 */
public class TempNoResourcesException extends APASDataAccessException {
    private static final long serialVersionUID = -3184516234310725330L;
    private static final String DEFAULT_MESSAGE = "Database resources temporarily unavailable";
    
    public TempNoResourcesException() {
        super(DEFAULT_MESSAGE);
    }
    public TempNoResourcesException(String msg) {
        super(msg);
    }
    /**
     * Passing the default message keeps getMessage fixed instead of taking the cause's text.
     */
    public TempNoResourcesException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
    public TempNoResourcesException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
