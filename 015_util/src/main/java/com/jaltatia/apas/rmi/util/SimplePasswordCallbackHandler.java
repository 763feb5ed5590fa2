/*
 * handle fills the callbacks in the order given and throws at the first kind it does not know, so
 * any callbacks before that one stay filled. The password array is built once and the same array
 * goes to every PasswordCallback.
 */
package com.jaltatia.apas.rmi.util;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a login module's name and password callbacks with a fixed user name and password.
 */
public class SimplePasswordCallbackHandler implements CallbackHandler {

	private final String username;

	private final char[] password;

	public SimplePasswordCallbackHandler(String username, String password) {
		this.username = username;
		// A null password stays null, so a PasswordCallback then gets null.
		this.password = password == null ? null : password.toCharArray();
	}

	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback) callback).setName(username);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(password);
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
