/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * The record of one loading of an incoming batch.
 */
package org.jumpmind.symmetric.model;

import org.jumpmind.symmetric.load.IDataLoaderContext;

public class IncomingBatchHistory {

    private final long batchId;

    public IncomingBatchHistory(IDataLoaderContext context) {
        batchId = context.getBatchId();
    }

    public long getBatchId() {
        return batchId;
    }
}
