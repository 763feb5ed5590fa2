/*
 * Holds JDBC connection settings and fills them from a JDOM configuration element, with clone
 * narrowing the inherited clone to DBConfig.
 */
package com.jaltatia.apas.dbfactory;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.introspect.JDOMParser;
import com.jaltatia.apas.jdbc.JDBCConfig;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Database configuration: a JDBCConfig that is populated from a JDOM element.
 */
public class DBConfig extends JDBCConfig implements Configurable, Serializable {
	private static final long serialVersionUID = -90453452349687201L;

	public void setConfig(Element element) throws InvalidConfigurationException {
		try {
			new JDOMParser().parse(this,element);
		} catch (Exception x) {
			throw new InvalidConfigurationException("Failed to parse Database configuration",x);
		}
	}

	public DBConfig clone() {
		return (DBConfig) super.clone();
	}
}
