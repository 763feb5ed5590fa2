/*
 * Base for the typed setters: it keeps the reflected set method, the property name derived from it
 * and whether the method carries the Required annotation, while subclasses convert the string and
 * invoke getMethod().
 */
package com.jaltatia.apas.introspect;

import java.lang.reflect.Method;

public abstract class AttributeMethodSetter implements Setter {

    private static final int SET_LENGTH = "set".length();

    private final Method     method;

    private final String     name;

    private boolean          required = false;

    /**
     * Constructor
     * 
     * @param method
     */
    public AttributeMethodSetter(Method method) {
        this.method = method;
        // Drops the first three characters and lower-cases the rest, so setMaxCount becomes
        // "maxcount"; a method name shorter than three characters would throw here.
        this.name = method.getName().substring(SET_LENGTH).toLowerCase();
        this.required = method.getAnnotation(Required.class) != null;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getName() {
        return this.name;
    }

    /**
     * @return the method to be used for the set operation
     */
    protected Method getMethod() {
        return this.method;
    }

}
