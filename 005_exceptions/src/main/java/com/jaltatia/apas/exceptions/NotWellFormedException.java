package com.jaltatia.apas.exceptions;

/**
*This class is for reporting invalid xml documents.
*/
public class NotWellFormedException extends APASException {
    /**
    * Constructor
    * @param message Error message.
    * @param cause Exception to report.
    */
    public NotWellFormedException  (String message, Throwable cause)
    {
        // This is the only constructor, so a cause is always passed, though null is accepted.
        super(message,cause);
    }
}
