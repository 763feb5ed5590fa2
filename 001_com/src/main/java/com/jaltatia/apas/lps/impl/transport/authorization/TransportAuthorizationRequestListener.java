package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.lps.api.WatcherAuthorization;

/**
 * Kind of listener used to pass authorization request by LPS in case that there is no request source
 * on the other side and LPS should detect such events.
 */
public interface TransportAuthorizationRequestListener {
    /**
     * Called once per pending request when a presentity subscribes, and again for each request a
     * transport fires.
     */
    void onAuthorizationRequest(WatcherAuthorization authorization);
}
