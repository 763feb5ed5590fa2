/*
 * Gives clients one entry point for instant messaging. Outgoing messages go straight to the IM
 * transport. Listener registrations go to the consumer transport only after each listener is
 * passed through an async factory together with this object's single worker. start configures and
 * starts that worker and stop stops it. Every listener copy and the exception listener copy made
 * here are tied to that one worker.
 */
package com.jaltatia.apas.lps.impl.im;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.supplier.SupplierListener;
import com.jaltatia.apas.lps.impl.transport.ConsumerTransportManager;
import com.jaltatia.apas.lps.impl.transport.ImTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.apas.lps.impl.utils.AsyncFactory;
import com.jaltatia.apas.lps.impl.utils.LPSWorkManager;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.presence.dataobject.constants.ChatState;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final  class ImManagerImpl implements ImManager {

	static final AsyncFactory<SupplierListener> SUPPLIER_ASYNC_FACTORY = AsyncFactory.getAsyncFactory(SupplierListener.class);

	/**
	 * Produces the wrapped ImListener copies that are registered for both user subscriptions and
	 * thread subscriptions.
	 */
	private static final AsyncFactory<ImListener> LISTENER_ASYNCRONIZER = AsyncFactory.getAsyncFactory(ImListener.class);
	
	static final AsyncFactory<TransportExceptionListener> EXCEPTION_ASYNC_FACTORY = AsyncFactory.getAsyncFactory(TransportExceptionListener.class);

	/**
	 * Passed as the third setConfig argument each time the worker is started.
	 */
	private static final int MAX_QUEUE_SIZE = 100;
	
	private final ImTransportManager imTransportManager;
	private final ConsumerTransportManager consumerTransportManager;
	
	/**
	 * One worker per manager; each copy made by the factories in this class is bound to this
	 * instance.
	 */
	private final LPSWorkManager executor = new LPSWorkManager("IMWorker");

	
	public ImManagerImpl(ConsumerTransportManager consumerTransportManager, ImTransportManager imTransportManager) {
		ArgAssert.assertNotNull(consumerTransportManager, "<init> consumerTransportManager is null");
		ArgAssert.assertNotNull(imTransportManager, "<init> imTransportManager is null");
		this.consumerTransportManager = consumerTransportManager;
		this.imTransportManager = imTransportManager;
	}

	
	@Override
	public void sendMessage(ImSession imSession, ImEntity sender,
			ChatState chatState, String message) throws InvalidStatusException {

		// Delegates as-is; any InvalidStatusException comes from the transport, since nothing is
		// checked here.
		imTransportManager.send(imSession, sender, chatState, message);
	}
	

	@Override
	public void sendMessage(ImEntity sender, List<String> receivers,
			String threadId, ChatState chatState, String message) throws InvalidStatusException {

		// Sender, receiver list and thread id reach the transport unchecked.
		imTransportManager.send(sender, receivers, threadId, chatState, message);
	}
	
	
	@Override
	public void setTransportExceptionListener(TransportExceptionListener exceptionListener) {

		// The transport receives the factory's copy bound to the worker rather than the caller's
		// object.
		consumerTransportManager.setExceptionListener(EXCEPTION_ASYNC_FACTORY.createAsyncCopy(exceptionListener, executor));
	}


	@Override
	public void start() {
		// The configuration is applied before every start, not only the first.
		executor.setConfig(1, 1, MAX_QUEUE_SIZE);
		executor.start();
	}

	
	@Override
	public void stop() {
		executor.stop();
	}

	@Override
	public boolean subscribeForIm(ImEntity user, ImListener listener) {
		// Both arguments are required; the method never returns false, it either registers and
		// returns true or throws IllegalArgumentException.
		if(user != null && listener != null){
			consumerTransportManager.subscribeForIm(user, LISTENER_ASYNCRONIZER.createAsyncCopy(listener, executor));
			return true;
		}
		else throw new IllegalArgumentException("subscribeForIm() Null parameters");
	}

	@Override
	public boolean unSubscribeForIm(ImEntity user) {
		// Only the user is checked; the removal runs while holding this instance's monitor, which
		// the subscribe methods do not take.
		if(user == null) throw new IllegalArgumentException("unSubscribeForIm() Null parameters");
		synchronized (this) {
			consumerTransportManager.unSubscribeForIm(user);
		}
		return true;
	}

	@Override
	public boolean subscribeForImWithThreadId(String threadId, ImListener listener) {
		// StringUtils.isEmpty rejects both null and "" thread ids, so a whitespace-only id such as
		// " " is still accepted.
		if(!StringUtils.isEmpty(threadId) && listener != null){
			consumerTransportManager.subscribeForImWithThreadId(threadId, LISTENER_ASYNCRONIZER.createAsyncCopy(listener, executor));
			return true;
		}
		else throw new IllegalArgumentException("subscribeForImWithThreadId() Null parameters");
	}

	
	@Override
	public boolean unSubscribeForImWithThreadId(String threadId) {
		// Same emptiness rule as subscribing: null and "" are rejected, whitespace-only ids pass.
		if(StringUtils.isEmpty(threadId)) throw new IllegalArgumentException("unSubscribeForImWithThreadId() Null parameters");
		synchronized (this) {
			consumerTransportManager.unsubscribeForImWithThreadId(threadId);
		}
		return true;
	}
}
