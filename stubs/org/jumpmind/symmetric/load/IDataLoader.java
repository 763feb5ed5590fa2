/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * The loader of one incoming batch.
 */
package org.jumpmind.symmetric.load;

public interface IDataLoader {

    IDataLoaderContext getContext();
}
