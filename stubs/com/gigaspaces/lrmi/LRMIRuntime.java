/*
 * Stand-in for GigaSpaces' LRMIRuntime, the remoting runtime of a client. The in-JVM space stand-in is reached
 * without remoting, so no protocol adapter is ever registered and its registry stays empty.
 */
package com.gigaspaces.lrmi;

public final class LRMIRuntime {
    private static final LRMIRuntime RUNTIME = new LRMIRuntime();

    private final ProtocolRegistry protocolRegistry = new ProtocolRegistry();

    private LRMIRuntime() {
    }

    public static LRMIRuntime getRuntime() {
        return RUNTIME;
    }

    ProtocolRegistry getProtocolRegistry() {
        return protocolRegistry;
    }
}
