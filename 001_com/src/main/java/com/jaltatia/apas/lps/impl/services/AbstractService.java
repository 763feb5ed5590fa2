/*
 * Holds a service's ID, status, limited flag and last asynchronous error, and reports changes to
 * one registered listener. Subclasses drive it through setStatus, setLimited and reportAsyncError,
 * which return early on an unchanged value, so the listener hears only real transitions. Status
 * access synchronizes on the instance, and listener callbacks run while that lock is held.
 */
package com.jaltatia.apas.lps.impl.services;

import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.ServiceListener;

public abstract class AbstractService implements Service {
	private final String id;
	private Throwable lastError;
	private Status status;
	private ServiceListener listener;
	private boolean limited;

	public AbstractService(String id) {
		this.lastError = null;
		this.status = Status.STOPPED;
		this.limited = false;
		this.id = id;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Throwable getLastError() {
		return lastError;
	}

	@Override
	public synchronized Status getStatus() {
		// A started service with the limited flag set reports LIMITED; in any other status the
		// flag stays hidden.
		if ((Status.STARTED == status) && limited) {
			return Status.LIMITED;
		}
		return status;
	}

	@Override
	public synchronized void setServiceListener(ServiceListener listener) {
		this.listener = listener;
	}

	protected synchronized void reportAsyncError(Throwable e) {
		// Compares by identity, so reporting the same throwable object twice notifies the listener
		// once.
		if (e == lastError) {
			return;
		}

        lastError = e;

		if (null != listener) {
			listener.onAsynchronousException(this, e);
		}
	}

	protected synchronized void setStatus(Status status) {
		if (this.status == status) {
			return;
		}

		this.status = status;

		reportStatusChange();
	}

	protected synchronized void setLimited(boolean limited) {
		if (this.limited == limited) {
			return;
		}
		this.limited = limited;

		if (Status.STARTED == status) {
			reportStatusChange();
		}
	}

	// called when lock is held
	private void reportStatusChange() {
		if (null != listener) {
			listener.onServiceStatusChanged(this, getStatus());
		}
	}
}
