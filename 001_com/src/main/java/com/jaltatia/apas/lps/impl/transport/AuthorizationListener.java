/*
 * Callback contract for the outcome of an authorization request: accepted with a filter, rejected
 * or pending.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.lps.api.Level;

public interface AuthorizationListener {
  void onAcceptSubscription(AccessFilter subscription);
  void onRejectSubscription();
  Level getLevel();
  void onPendingSubscription();
}
