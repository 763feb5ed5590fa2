/*
 * Exception thrown by this package's reflection helpers to report failures, built from a message,
 * a cause or both.
 */
package com.jaltatia.apas.reflect.exception;

import com.jaltatia.apas.exceptions.APASException;

/**
 * Wrapper of Java reflection based excpetions.
 */
public class APASReflectException extends APASException {

    public APASReflectException(Throwable cause) {
        super(cause);
    }

    public APASReflectException(String s, Throwable cause) {
        super(s, cause);
    }

    public APASReflectException(final String s) {
        super(s);
    }
}
