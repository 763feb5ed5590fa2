/*
 * Stand-in for GigaSpaces' DynamicSmartStub, the LRMI client stubs with their connection pools. The in-JVM space
 * stand-in is reached without stubs, so there are none to let go.
 */
package com.gigaspaces.lrmi;

final class DynamicSmartStub {
    private DynamicSmartStub() {
    }

    static void shutdown() {
    }
}
