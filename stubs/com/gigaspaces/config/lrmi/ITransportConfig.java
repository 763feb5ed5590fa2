/*
 * Stand-in for GigaSpaces' ITransportConfig: the LRMI transport settings, of which only the protocol name is asked.
 */
package com.gigaspaces.config.lrmi;

public interface ITransportConfig {
    String getProtocolName();
}
