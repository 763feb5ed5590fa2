/*
 * Stand-in for GigaSpaces' ProtocolAdapter: an LRMI transport protocol's endpoint (see LRMIRuntime).
 */
package com.gigaspaces.lrmi;

interface ProtocolAdapter<C> {
    void shutdown();
}
