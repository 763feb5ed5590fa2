/*
 * Implements the consumer transport as a service wrapping an S2SClientInterface, and passes each
 * subscribe and unsubscribe call to the client unchanged. It sits between the client and an
 * upstream NotifyListener: the client calls this object's onNotify, onTerminate, onDisconnect and
 * getSubscriberdPresentities, which pass to the registered listener under the instance lock.
 * Lifecycle callbacks create, stop, suspend and resume the client, moving the status through
 * INPROGRESS to STARTED, STOPPED or ERROR. Client exceptions become the last error and go on to
 * the transport exception listener with HIGH severity.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.exceptions.S2SException;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.lifecycle.LifecycleException;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleListener;
import com.jaltatia.apas.lps.impl.services.AbstractService;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridClient;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;

public class S2STransportManagerImpl extends AbstractService implements ConsumerTransportManager, LpsLifecycleListener,
	NotifyListener, S2SExceptionListener {

	private static final Logger LOG = Logger.getLogger(S2STransportManagerImpl.class);

	/**
	 * With the no-argument constructor this stays null until onStart, so onStart must run before
	 * onStop, onSuspend, onResume or any subscription call.
	 */
	private S2SClientInterface s2sClient;
	private NotifyListener listener;
	private TransportExceptionListener exceptionListener;

	/**
	 * Wires this object as the given client's notify listener; a later onStart still replaces the
	 * client with a new DataGridClient.
	 */
	public S2STransportManagerImpl(S2SClientInterface s2sClient) {
		super("Server To Server Mgr");
		this.s2sClient = s2sClient;
		this.s2sClient.setNotifyListener(this);
	}

	public S2STransportManagerImpl() {
		super("S2S");
		// S2S client is created in onStart() method
	}

	@Override
	public void onStart(LpsProperties lpsProperties) throws LifecycleException {

		// Clears any error left from an earlier attempt before starting again.
		reportAsyncError(null);
		setStatus(Status.INPROGRESS);

		try {
			//create s2sClient and start it
			this.s2sClient = new DataGridClient();
			this.s2sClient.setNotifyListener(this);
			this.s2sClient.start(lpsProperties);
			// The exception listener is attached only after start returns, so a failure inside
			// start reaches the catch below and not onS2SException.
			this.s2sClient.setS2SExceptionListener(this);
		} catch (S2SException e) {
			setStatus(Status.ERROR);
			// Stores the cause as the last error, while the wrapper itself goes into the
			// LifecycleException.
			reportAsyncError(e.getCause());
			throw new LifecycleException(e);
		}

		setStatus(Status.STARTED);
	}

	@Override
	public void onStop() {
		setStatus(Status.INPROGRESS);
		this.s2sClient.stop();
		setStatus(Status.STOPPED);
	}

	// register the notify listener
	public synchronized void setNotifyListener(NotifyListener listener) {
		this.listener = listener;
	}

	@Override
	public void setExceptionListener(TransportExceptionListener exceptionListener) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("setExceptionListener : " + exceptionListener);
		}
		this.exceptionListener = exceptionListener;
	}

	@Override
	public void onS2SException(S2SException e) {
		// Uses the cause as the last error; a repeat of the same throwable is not re-reported
		// there, but the exception listener is called on every report.
		reportAsyncError(e.getCause());
		if (this.exceptionListener != null) {
			this.exceptionListener.exceptionThrown(new LpsException(e, LpsException.Severity.HIGH));
		}
	}

	public void subscribeForPresence(String presentityId) {
		// Wraps the URI in a one-element immutable set and uses the collection form.
		subscribeForPresence(Collections.singleton(presentityId));
	}

	public void unsubscribeForPresence(String presentityId) {
		unsubscribeForPresence(Collections.singleton(presentityId));
	}

	@Override
	public void setLpsLifecycle(LpsLifecycle lpsLifecycle) {
		// Registers on the lifecycle so this object receives onStart, onStop, onSuspend and
		// onResume.
		lpsLifecycle.addLpsLifecycleListener(this);
	}

	@Override
	public void onSuspend() {
		setStatus(Status.INPROGRESS);
		this.s2sClient.suspend();
		// A suspended manager reports STOPPED, the same status as after a full stop.
		setStatus(Status.STOPPED);
	}

	@Override
	public void onResume() throws LifecycleException {
		setStatus(Status.INPROGRESS);
		try {
			this.s2sClient.resume();
		} catch (S2SException e) {
			setStatus(Status.ERROR);
			reportAsyncError(e.getCause());
			throw new LifecycleException(e);
		}
		setStatus(Status.STARTED);
	}

	@Override
	public void subscribeForPresence(Collection<String> presentityUris) {
		this.s2sClient.subscribePresence(presentityUris);
	}

	@Override
	public void unsubscribeForPresence(Collection<String> presentityUris) {
		this.s2sClient.unsubscribePresence(presentityUris);
	}

	@Override
	public synchronized Collection<String> getSubscriberdPresentities() {
		// A call while INPROGRESS, as after onDisconnect, moves the status back to STARTED before
		// the listener is asked; with no listener the set is empty but the status still changes.
		if (getStatus() == Status.INPROGRESS) {
			setStatus(Status.STARTED);
		}
		if (listener == null) {
			return Collections.emptySet();
		}
		return listener.getSubscriberdPresentities();
	}

	@Override
	public synchronized void onDisconnect() {
		// Only a STARTED service drops to INPROGRESS; in any other status a disconnect leaves it
		// alone, but the listener is told either way.
		if (getStatus() == Status.STARTED) {
			setStatus(Status.INPROGRESS);
		}
		if (listener != null) {
			listener.onDisconnect();
		}
	}

	@Override
	public synchronized void onNotify(NotificationEvent e) {
		// Notifications are dropped while no listener is registered.
		if (listener != null) {
			listener.onNotify(e);
		}
	}

	@Override
	public synchronized void onTerminate(NotificationEvent e) {
		if (listener != null) {
			listener.onTerminate(e);
		}
	}

	@Override
	public void subscribeForIm(ImEntity user, ImListener imListener) {
		this.s2sClient.subscribeIm(user, imListener);

	}

	@Override
	public void unSubscribeForIm(ImEntity user) {
		this.s2sClient.unsubscribeIm(user);
	}

	@Override
	public void subscribeForImWithThreadId(String imThreadId,
			ImListener presImListener) {
		this.s2sClient.subscribeForImWithThreadId(imThreadId, presImListener);
	}

	@Override
	public void unsubscribeForImWithThreadId(String imThreadId) {
		this.s2sClient.unsubscribeForImWithThreadId(imThreadId);
	}

	@Override
	public void subscribeForExternalPresence(long watcherId, String presentityId,
			Subscription subscription) {
		this.s2sClient.subscribeForExternalPresence(watcherId, presentityId, subscription);
	}

	@Override
	public void unsubscribeForExternalPresence(long watcherId, String presentityId,
			Subscription subscription) {
		this.s2sClient.unsubscribeForExternalPresence(watcherId, presentityId, subscription);
	}
}
