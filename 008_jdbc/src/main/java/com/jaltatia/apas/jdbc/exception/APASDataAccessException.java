package com.jaltatia.apas.jdbc.exception;

/**
 * 
 *      This exception is thrown by the data access layer when the data
 *      access fails.
 *      
 *
 */
public class APASDataAccessException extends RuntimeException {
    private static final long serialVersionUID = 7296181078815084572L;
    private static final String DEFAULT_MESSAGE = "Database failure";
    
    public APASDataAccessException() {
        super(DEFAULT_MESSAGE);
    }
    public APASDataAccessException(String msg) {
        super(msg);
    }
    /**
     * Passes the default message so getMessage does not fall back to the cause's toString, as
     * RuntimeException(Throwable) would.
     */
    public APASDataAccessException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
    public APASDataAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
