package com.jaltatia.apas.fw.api.component;

import com.jaltatia.apas.util.SimpleClone;

/**
 * This is the object that gets returned from a component.
 * This is how the framework is told how to instantiate a component.
 */
public abstract class ComponentDescriptor {
    /**
     * Names of the components this one depends on. The default is an empty array, never null, so
     * callers can loop over it without a null check.
     */
    public String[] getDepends() {
        return new String[0];
    }

    /**
     * What is the full name for the component.
     */
    public abstract String getName();

    /**
     * Return the config class if one is needed. null is allowed if no config class is needed.
     */
    public Class<? extends SimpleClone> getConfigClass() {
        return null;
    }

    /**
     * Return the component class that you are describing.
     */
    public abstract Class<? extends Component> getComponentClass();

    /**
     * Return the interface class if one is needed. null is allowed if no Interface class is needed.
     */
    public Class getInterfaceClass() {
        return null;
    }
}
