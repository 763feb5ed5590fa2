package com.jaltatia.apas.introspect;

/**
 * Interface to be implemented to allow string values to be set into propeties.
 */
public interface Setter {

    /**
     * set a value on a property
     * 
     * @param obj
     *            The object on which to set the property
     * @param value
     *            string representation of the value to be set. Not trimmed
     */
    void set(Object obj, String value);

    /**
     * 
     * @return the name of the property, lower case, without the set prefix
     */
    String getName();

    /**
     * Mark a setter as being required, eg. the input XML must set that
     * attribute or element
     * 
     * @return true if the property must be set
     */
    boolean isRequired();
}
