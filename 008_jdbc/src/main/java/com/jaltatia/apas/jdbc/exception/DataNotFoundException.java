package com.jaltatia.apas.jdbc.exception;

/**
 * This exception is thrown by the data access layer when a data structure 
 * which should be present is missing or null.  
 *
 */
public class DataNotFoundException extends APASDataAccessException {

    private static final long serialVersionUID = 7837013540387177595L;

    /**
     * Only constructor: every throw supplies its own text and carries no cause.
     */
    public DataNotFoundException(String msg) {
        super(msg);
    }
}
