/*
 * Service that accepts a listener to be told about transport exceptions.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;

public interface ExceptionNotifier extends Service
{
   void setExceptionListener(TransportExceptionListener listener);
}
