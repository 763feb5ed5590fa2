/*
 * Callback for failures reported by the server-to-server client.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.exceptions.S2SException;

public interface S2SExceptionListener {

	public abstract void onS2SException(S2SException e);

}
