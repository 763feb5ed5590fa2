/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * Told when a loaded batch is complete (before its commit), committed or rolled back.
 */
package org.jumpmind.symmetric.load;

import org.jumpmind.symmetric.ext.IExtensionPoint;
import org.jumpmind.symmetric.model.IncomingBatchHistory;

public interface IBatchListener extends IExtensionPoint {

    void batchComplete(IDataLoader loader, IncomingBatchHistory history);

    void batchCommitted(IDataLoader loader, IncomingBatchHistory history);

    void batchRolledback(IDataLoader loader, IncomingBatchHistory history);
}
