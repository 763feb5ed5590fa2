package com.jaltatia.apas.lps.impl.transport.authorization;

/**
 * Indicates some problems with transport layer during authorization-related operation
 *
 */
public class AuthorizationTransportException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps a transport failure with a message. The pending-request replay logs these and swallows
     * them.
     */
    public AuthorizationTransportException(String cause, Exception e) {
        super(cause, e);
    }

    public AuthorizationTransportException(Exception e) {
        super(e);
    }
}
