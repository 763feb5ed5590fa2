/*
 * Stand-in for the maker's logging library (com.jaltatia.common.logging), which no registry serves.
 * An event code: a string code within a namespace.
 */
package com.jaltatia.common.logging.helper;

import java.io.Serializable;

public abstract class EventCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String namespace;

    protected EventCode(String code, String namespace) {
        this.code = code;
        this.namespace = namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + code;
    }
}
