/*
 * Accepts a config object of any type through one generic method.
 */
package com.jaltatia.apas.fw.api.configmanager;

public interface PutConfig {
    <T> void putConfig(T config);
}
