/*
 * Stand-in for SymmetricDS 1.x (org.jumpmind.symmetric), the replication host that loads the data-loader
 * plug-ins; no registry serves it.
 * Called for each loaded row before the host writes it; false skips the row.
 */
package org.jumpmind.symmetric.load;

import org.jumpmind.symmetric.ext.IExtensionPoint;

public interface IDataLoaderFilter extends IExtensionPoint {

    boolean filterInsert(IDataLoaderContext context, String[] columnValues);

    boolean filterUpdate(IDataLoaderContext context, String[] columnValues, String[] keyValues);

    boolean filterDelete(IDataLoaderContext context, String[] keyValues);
}
