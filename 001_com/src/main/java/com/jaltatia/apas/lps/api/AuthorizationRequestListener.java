/*
 * Callback that receives a watcher authorization when one is requested.
 */
package com.jaltatia.apas.lps.api;

/**
 * @see User#addAuthorizationRequestListener(AuthorizationRequestListener)
 */
public interface AuthorizationRequestListener {
    public void onAuthorizationRequest(WatcherAuthorization wc);

}
