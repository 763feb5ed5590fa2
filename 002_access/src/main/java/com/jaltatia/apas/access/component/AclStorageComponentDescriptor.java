/*
 * Registers this component with the framework under the name "aclstorage", linking
 * AclStorageConfig as its config class, AclStorageComponent as its implementation and AclStorage
 * as the interface it exposes.
 */
package com.jaltatia.apas.access.component;

import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.util.SimpleClone;

public class AclStorageComponentDescriptor extends ComponentDescriptor {
    public static final String NAME = "aclstorage";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<? extends SimpleClone> getConfigClass() {
        return AclStorageConfig.class;
    }

    @Override
    public Class<? extends Component> getComponentClass() {
        return AclStorageComponent.class;
    }

    @Override
    public Class getInterfaceClass() {
        return AclStorage.class;
    }
}
