/*
 * Holds the ACL storage settings; setConfig fills this object's properties from a JDOM element
 * through JDOMParser and turns any parse failure into an InvalidConfigurationException that keeps
 * the cause.
 */
package com.jaltatia.apas.access.component;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.introspect.JDOMParser;
import com.jaltatia.apas.util.SimpleClone;

import org.jdom.Element;

public class AclStorageConfig extends SimpleClone<AclStorageConfig> implements Configurable {
    /**
     * Package-private so AclStorageComponent.startup can read it directly; it is also the initial
     * cacheSize value here.
     */
    static final int DEFAULT_CACHE_SIZE = 1000;

    private int cacheSize = DEFAULT_CACHE_SIZE;

    @Override
    public void setConfig(Element configuration) throws InvalidConfigurationException {
        try {
            new JDOMParser().parse(this, configuration);
        } catch (Exception ex) {
            throw new InvalidConfigurationException("Failed to parse System Manager configuration",
                    ex);
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}
