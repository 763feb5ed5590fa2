package com.jaltatia.apas.jdbc.exception;

/**
 *      This exception is thrown by the data access layer when the Database
 *      is unavailable for some reason.
 *      
 *
 */
public class DBConnectionException extends APASDataAccessException {

    private static final long serialVersionUID = -6620686646359876760L;
    private static final String DEFAULT_MESSAGE = "Database connection failure";
    
    public DBConnectionException() {
        // Passes this class's own default text; the parent's no-argument constructor would report
        // the generic database failure message instead.
        super(DEFAULT_MESSAGE);
    }
    public DBConnectionException(String msg) {
        super(msg);
    }
    public DBConnectionException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
    public DBConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}
