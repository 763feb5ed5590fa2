/*
 * Contract for timing keys out at a given Date, with renewal, cancellation and an activity check.
 */
package com.jaltatia.apas.lps.impl;

import java.util.Date;

public interface ExpirationManager<T>
{
   void setExpiration(T expirationKey, Date expiration);

   boolean cancelExpiration(T expirationKey);

   boolean renewExpiration(T expirationKey, Date expiration);

   boolean isActive(T expirationKey);
}
