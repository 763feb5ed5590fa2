/*
 * Registers the domain converter with the component framework as "domainconverter". It names
 * DomainConverterConfig as its configuration, DomainConverterComponent as the implementation and
 * DomainConverter as the exposed interface, and it declares the "replicator" and "db" components
 * as dependencies.
 */
package com.jaltatia.apas.domainconverter;

import com.jaltatia.apas.domainconverter.config.DomainConverterConfig;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.util.SimpleClone;

public class DomainConverterComponentDescriptor extends ComponentDescriptor {

    public static final String NAME = "domainconverter";
	
	@Override
	public String getName() {
		return NAME;
	}//getName()

	@Override
	public Class<? extends SimpleClone> getConfigClass() {
		return DomainConverterConfig.class;
	}//getConfigClass()

	@Override
	public Class<? extends Component> getComponentClass() {
		return DomainConverterComponent.class;
	}
	
	@Override
	public Class getInterfaceClass() {
		return DomainConverter.class;
	}//getInterfaceClass()

	@Override
	public String[] getDepends() {
		return new String[] {"replicator", "db"};
	}
	
}//class DomainConverterComponentDescriptor
