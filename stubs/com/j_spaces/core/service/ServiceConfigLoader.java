/*
 * Stand-in for GigaSpaces' ServiceConfigLoader: the LRMI transport settings, whose protocol is named by the system
 * property com.gs.transport_protocol ("NIO" by default, as in GigaSpaces).
 */
package com.j_spaces.core.service;

import com.gigaspaces.config.lrmi.ITransportConfig;

public final class ServiceConfigLoader {
    private ServiceConfigLoader() {
    }

    public static ITransportConfig getTransportConfiguration() {
        String protocol = System.getProperty("com.gs.transport_protocol", "NIO");
        return () -> protocol;
    }
}
