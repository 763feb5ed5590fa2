/*
 * Declares the server-to-server client that the consumer transport manager drives: it is started
 * with LPS properties, stopped, suspended and resumed, and it carries the presence, IM and
 * external-presence subscription calls. Notifications come back through the NotifyListener set on
 * it, and failures through the S2SExceptionListener.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.exceptions.S2SException;
import com.jaltatia.apas.lps.impl.LpsProperties;

import java.util.Collection;

public interface S2SClientInterface {

	public abstract void setNotifyListener(NotifyListener transportClient);

	/**
	 * Start and resume are the only calls here declared to throw S2SException.
	 */
	public abstract void start(LpsProperties lpsProperties) throws S2SException;

	public abstract void stop();

	public abstract void setS2SExceptionListener(S2SExceptionListener exceptionListener);
	
	public abstract void suspend();

	public abstract void resume() throws S2SException; 
	
	/**
	 * Presence calls take collections only; callers wrap a single URI themselves.
	 */
	public abstract void subscribePresence(Collection<String> presentities);

	public abstract void unsubscribePresence(Collection<String> presentities);

	public abstract void subscribeIm(ImEntity user, ImListener presImListener);
	
	public abstract void unsubscribeIm(ImEntity user);
	
	public abstract void subscribeForImWithThreadId(String imThreadId,	ImListener presImListener);
	
	public abstract void unsubscribeForImWithThreadId(String imThreadId);

	public abstract void subscribeForExternalPresence(long watcherId, String presentityId, Subscription subscription);

	public abstract void unsubscribeForExternalPresence(long watcherId, String presentityId, Subscription subscription);

}
