/*
 * Declares the consumer side of the transport: presence subscriptions for one or many presentity
 * URIs, IM subscriptions per entity or per thread ID, and external presence subscriptions per
 * watcher. Presence updates go to the NotifyListener set through setNotifyListener, while IM
 * traffic goes to the ImListener passed with each subscription.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.impl.ExceptionNotifier;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleUser;

import java.util.Collection;

public interface ConsumerTransportManager extends LpsLifecycleUser, ExceptionNotifier {

	public void subscribeForPresence(String presentityUri);
	public void subscribeForPresence(Collection<String> presentities);

	public void unsubscribeForPresence(String presentityUri);
	public void unsubscribeForPresence(Collection<String> presentities);

	public void setNotifyListener(NotifyListener transportClient);

	public void subscribeForIm(ImEntity user, ImListener presImListener);
	public void unSubscribeForIm(ImEntity user);

	public void subscribeForImWithThreadId(String imThreadId, ImListener presImListener);
	public void unsubscribeForImWithThreadId(String imThreadId);
	
	/**
	 * Takes the watcher as a numeric ID, unlike the string URIs of plain presence subscriptions.
	 */
	public void subscribeForExternalPresence(long watcherId, String presentityId, Subscription subscription);
	public void unsubscribeForExternalPresence(long watcherId, String presentityId, Subscription subscription);

}
