/*
 * Immutable-by-use holder that passes an expired key to an ExpirationListener.
 */
package com.jaltatia.apas.lps.impl;

public class ExpirationEvent<T>
{
   private T expirationKey;

   public ExpirationEvent(T expirationKey)
   {
      this.expirationKey = expirationKey;
   }

   public T getExpirationKey()
   {
      return expirationKey;
   }
}
