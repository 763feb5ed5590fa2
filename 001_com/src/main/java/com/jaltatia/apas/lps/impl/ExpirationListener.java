/*
 * Callback that receives one event for each key that expires.
 */
package com.jaltatia.apas.lps.impl;

public interface ExpirationListener<T>
{
   void onExpiration(ExpirationEvent<T> e);
}
