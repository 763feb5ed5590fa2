/*
 * Stand-in for GigaSpaces' ProtocolRegistry: the LRMI protocol adapters by protocol name (see LRMIRuntime).
 */
package com.gigaspaces.lrmi;

import com.gigaspaces.config.lrmi.ITransportConfig;

import java.util.HashMap;

class ProtocolRegistry extends HashMap<String, ProtocolAdapter<?>> {
    private static final long serialVersionUID = 1L;

    String getMonitoringDetails(ITransportConfig config) {
        return config.getProtocolName() + ": " + get(config.getProtocolName());
    }
}
