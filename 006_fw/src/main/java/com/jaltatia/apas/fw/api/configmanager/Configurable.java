/*
 * Accepts configuration as a JDOM element; implementations may reject it by throwing
 * InvalidConfigurationException.
 */
package com.jaltatia.apas.fw.api.configmanager;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;

import org.jdom.Element;

public interface Configurable {
	public void setConfig(Element configElement) throws InvalidConfigurationException;
}
