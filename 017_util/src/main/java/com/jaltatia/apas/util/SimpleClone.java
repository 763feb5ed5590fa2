package com.jaltatia.apas.util;

import java.io.Serializable;

/**
 * This class leverages {@code clone()} method exploiting the strong typing Java 5 feature
 * 
 */
public class SimpleClone<T> implements Cloneable,Serializable{

    private static final long serialVersionUID = 6700390710862217960L;

    /**
     * This will call super.clone() for the subclasses and implementations of the
     * Cloneable interface, this function is called.
     */
    @SuppressWarnings("unchecked")
    public T clone() {
        // super.clone() is a shallow copy; referenced objects are shared with the clone.
        try {

            // The cast is unchecked: T must be the runtime class of the subclass, or callers get a
            // ClassCastException at the call site.
            return (T) super.clone();
        } catch (CloneNotSupportedException ex) {

            throw new RuntimeException("Failed to clone a clonable object", ex);
        }
    }
}
