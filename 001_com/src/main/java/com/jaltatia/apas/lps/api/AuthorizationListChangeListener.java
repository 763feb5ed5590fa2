/*
 * Callback for creation, update or deletion of a watcher authorization.
 */
package com.jaltatia.apas.lps.api;

public interface AuthorizationListChangeListener {
    public void onAuthorizationListChanged( WatcherAuthorization wc, AuthorizationChangeType type );
}
