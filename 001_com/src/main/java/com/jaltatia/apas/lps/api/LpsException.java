package com.jaltatia.apas.lps.api;

/**
 * Generic exception thrown by LPS to alert user the problem
 * that any operation with LPS is not succeed
 * 
 *
 */
public class LpsException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private final Severity severity;
    
    /**
     * Takes no message of its own; Throwable derives getMessage from the cause.
     */
    public LpsException(Exception cause, Severity severity) {
        super(cause);
        this.severity = severity;
    }
    
    public Severity getSeverity() {
        return severity;
    }
    
    public enum Severity {
        HIGH, MEDIUM, LOW;
    }
}
