/*
 * Describes the replicator component to the framework, with Replicator as its interface,
 * ReplicatorComponentImpl as its implementation, ReplicatorConfig as its configuration type and
 * "replicator" as its name.
 */
package com.jaltatia.apas.replica.component;

import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.ReplicatorConfig;

public class ReplicatorComponentDescriptor extends ComponentDescriptor {
    /**
     * ReplicatorStatus also passes this name to its superclass.
     */
    final static String NAME = "replicator";

    public Class<Replicator> getInterfaceClass() {
        return Replicator.class ;
    }

    public Class<ReplicatorComponentImpl> getComponentClass() {
        return ReplicatorComponentImpl.class;
    }

    public Class<ReplicatorConfig> getConfigClass() {
        return ReplicatorConfig.class;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
