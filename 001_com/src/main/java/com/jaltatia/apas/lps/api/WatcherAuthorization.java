/*
 * An authorization between one watcher and one presentity, with a flag for a request that is still
 * pending.
 */
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Watcher;

public interface WatcherAuthorization extends Authorization {

	Watcher getWatcherId();

    boolean isPending();

	Presentity getPresentityId();



}
