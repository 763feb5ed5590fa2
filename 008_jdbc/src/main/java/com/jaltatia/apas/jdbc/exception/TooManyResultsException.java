package com.jaltatia.apas.jdbc.exception;

/**
 *      This exception is thrown by the data access layer when a data structure 
 *      which should be singleton contains multiple records, or an array has 
 *      too many elements.
 *      
 *
 */
public class TooManyResultsException extends APASDataAccessException {

    private static final long serialVersionUID = 3006791856994051409L;

    /**
     * Sole constructor: no cause can be chained, and there is no default message.
     */
    public TooManyResultsException(String msg) {
        super(msg);
    }

}
