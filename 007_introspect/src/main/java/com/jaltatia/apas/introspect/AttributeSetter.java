package com.jaltatia.apas.introspect;

/**
 * Interface to be implemented to allow string values to be set into propeties.
 */
public interface AttributeSetter {

    /**
     * set a value on a property
     * 
     * @param obj
     *            The object on which to set the property
     * @param value
     *            string representation of the value to be set. Not trimmed
     */
    void set(Object obj, String value);

}
