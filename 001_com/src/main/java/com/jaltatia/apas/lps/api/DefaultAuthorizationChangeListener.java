/*
 * Callback for creation, update or deletion of a default authorization.
 */
package com.jaltatia.apas.lps.api;

public interface DefaultAuthorizationChangeListener {
	public void onDefaultAuthorizationChanged(DefaultAuthorization dc, AuthorizationChangeType type);

}
