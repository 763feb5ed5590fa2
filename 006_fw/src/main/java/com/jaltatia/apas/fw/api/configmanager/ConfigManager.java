package com.jaltatia.apas.fw.api.configmanager;

/**
 * Listeners are typed "? super T", so a listener written for a config superclass can be registered
 * for a subclass lookup. Removal accepts a listener of any type.
 */
public interface ConfigManager {
    /**
     * Get a config instance. On the first call for a given Config class the listener will be called with the config
     * if it already exists. If the config does not exist the listener will be called as soon as it does.
     * @param configClass               This does not have to be the exact config subclass. Any config setup through this class will be
     *                                  returned.
     * @param listener                  Listener notified when the config changes.
     * @return  The active config.
     */
    <T> T getConfig(Class<T> configClass, ConfigChangeListener<? super T> listener);

    /**
     * Remove a listener for a config.
     * @param listener      The listener instance to be removed.
     * @return              true iff listener was a previously registered listener that was successfully removed.
     */
    boolean removeListener(ConfigChangeListener<?> listener);
}
