package com.jaltatia.apas.domainconverter.config;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.util.SimpleClone;

import org.jdom.Element;

/**
 * This class implements the Configurable interface to maintain the DomainConverter configuration
 */
public class DomainConverterConfig extends SimpleClone<DomainConverterConfig> implements Configurable {

    /**
     * Reads no settings: the element is ignored and no exception is ever thrown.
     */
    @Override
    public void setConfig(Element e) throws InvalidConfigurationException {
    }
}
