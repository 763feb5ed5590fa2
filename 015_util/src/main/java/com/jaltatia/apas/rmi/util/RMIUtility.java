/*
 * Logs in through JAAS under the client login name with the given credentials, and wraps any
 * failure in APASException.
 */
package com.jaltatia.apas.rmi.util;

import com.jaltatia.apas.exceptions.APASException;

import javax.security.auth.login.LoginContext;

public class RMIUtility {

	public static void setLoginContext(String username, String password) throws APASException {
		try {
			// Must run first, because the LoginContext constructor resolves its name from the
			// installed configuration.
			JBossClientContextConfiguration.init();
			SimplePasswordCallbackHandler simpleHandler = new SimplePasswordCallbackHandler(username, password);
			LoginContext lc = new LoginContext(JBossClientContextConfiguration.CLIENT_LOGIN_CONFIG_NAME, simpleHandler);
			lc.login();
		} 
		catch (Exception e) {
			throw new APASException("Failed to set login context", e);
		} 
	}
}
