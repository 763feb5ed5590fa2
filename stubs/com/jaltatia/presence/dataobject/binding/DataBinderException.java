/*
 * Stand-in for the maker's DataBinderException, which no registry serves: a presence document could not be bound.
 */
package com.jaltatia.presence.dataobject.binding;

public class DataBinderException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataBinderException(String message, Throwable cause) {
        super(message, cause);
    }
}
