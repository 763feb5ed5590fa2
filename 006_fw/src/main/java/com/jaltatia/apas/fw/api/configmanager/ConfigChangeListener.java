package com.jaltatia.apas.fw.api.configmanager;

/**
 * T is the config class this listener was registered for.
 */
public interface ConfigChangeListener<T> {

    /**
     * This is called when the config monitored by that listener has changed.
     */
    void configChanged(T config);
}
