/*
 * Registers the database factory under the name db, pairing DBConfig as its configuration class
 * with DBFactoryComponent as the DBFactory implementation.
 */
package com.jaltatia.apas.dbfactory;

import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.util.SimpleClone;

/**
 * Component Descriptor
 */
public class DBFactoryComponentDescriptor extends ComponentDescriptor {

    final public static String NAME = "db";

	public String getName() {
		return NAME;
	}

	public Class<? extends SimpleClone> getConfigClass() {
		// The cast through raw Class fits DBConfig.class to the SimpleClone-bounded return type.
		return (Class<? extends SimpleClone>) (Class) DBConfig.class;
	}

	public Class<? extends Component> getComponentClass() {
		return DBFactoryComponent.class;
	}

	public Class getInterfaceClass() {
		return DBFactory.class;
	}

}
