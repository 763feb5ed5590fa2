/*
 * Callback contract for presence notifications, terminations and disconnects that also supplies
 * the currently subscribed presentities.
 */
package com.jaltatia.apas.lps.impl.transport;

import java.util.Collection;

public interface NotifyListener {

	public void onNotify(NotificationEvent ie);
	public void onTerminate(NotificationEvent ie);
	public Collection<String> getSubscriberdPresentities();
	public void onDisconnect();
}
