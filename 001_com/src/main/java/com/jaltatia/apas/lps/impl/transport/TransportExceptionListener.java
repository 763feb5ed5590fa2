/*
 * Callback that receives transport failures wrapped as LpsException with a severity.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.api.LpsException;

public interface TransportExceptionListener {

	public void exceptionThrown(LpsException e);

}
