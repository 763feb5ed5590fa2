/*
 * An Authorization tied to a presentity rather than to one watcher.
 */
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.Presentity;

public interface DefaultAuthorization extends Authorization {

	Presentity getPresentityId();

}
