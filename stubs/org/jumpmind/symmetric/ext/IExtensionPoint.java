/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * A plug-in the host finds and registers.
 */
package org.jumpmind.symmetric.ext;

public interface IExtensionPoint {

    /** @return whether the host registers the plug-in by itself */
    boolean isAutoRegister();
}
