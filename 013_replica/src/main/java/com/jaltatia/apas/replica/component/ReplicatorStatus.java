/*
 * Status for the replicator component, named by the descriptor's NAME constant.
 */
package com.jaltatia.apas.replica.component;

import com.jaltatia.apas.fw.api.status.ComponentStatus;

/**
 * 
 * Replicator status
 */
public class ReplicatorStatus extends ComponentStatus {

    public ReplicatorStatus() {
        super(ReplicatorComponentDescriptor.NAME);
    }
    
}
