/*
 * Holds the provider state, which begins at STOPPED, and drives every registered listener through
 * each transition in registration order under this object's monitor. start is allowed only from
 * STOPPED, suspend only from STARTED and resume only from SUSPENDED. A failing start rolls back
 * only the listeners already reached, while a failing suspend or resume stops all listeners. In
 * each failure case the state ends as STOPPED and the original exception is rethrown.
 */
package com.jaltatia.apas.lps.impl.lifecycle;

import com.jaltatia.apas.lps.api.LpsProvider.LpsStatus;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ProviderNotStartedException;
import com.jaltatia.apas.lps.api.exceptions.ProviderSuspendedException;
import com.jaltatia.apas.lps.impl.LpsProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implement responsibilities of LpsImplementation regarding the provider state and its change (start/stop/suspend/resume/etc).<br/>
 * Delegate to registered lifecycle listeners.
 */
public class LpsLifecycle {

	private static final Logger LOG = Logger.getLogger(LpsLifecycle.class);
	
	/**
	 * Iterated in insertion order; a listener added twice is notified twice, and remove drops only
	 * its first occurrence.
	 */
	private final List<LpsLifecycleListener> lpsLifecycleListeners = new ArrayList<LpsLifecycleListener>();
	
	private LpsStatus currentState = LpsStatus.STOPPED;
    
	public LpsStatus getCurrentState() {
		return currentState;
	}

	public synchronized void addLpsLifecycleListener(LpsLifecycleListener listener) {
		lpsLifecycleListeners.add(listener);
	}
	
	public synchronized void removeLpsLifecycleListener(LpsLifecycleListener listener) {
		lpsLifecycleListeners.remove(listener);
	}
	
	public synchronized void start(LpsProperties lpsProperties) throws LifecycleException, InvalidStatusException {
		checkStopped();
		// Records which listener was being started when a failure occurs, so the rollback knows
		// where to end.
		LpsLifecycleListener lastAttempted = null;
		try {
			for (LpsLifecycleListener listener : lpsLifecycleListeners) {
				lastAttempted = listener;
				listener.onStart(lpsProperties);
			}
			// Reached only if every onStart returned normally; with no listeners the provider
			// starts at once.
			currentState = LpsStatus.STARTED;
		} catch (LifecycleException e) {
			// Example: with listeners A, B and C, if B.onStart throws, A and B get onStop and C
			// does not, and the state becomes STOPPED before the exception propagates.
			unconditionalStop(lastAttempted);
			throw e;
		} catch (RuntimeException e) {
			unconditionalStop(lastAttempted);
			throw e;
		}
	}
	
	/**
	 * Calls onStop in order, logging and swallowing each failure so the remaining listeners still
	 * run, and ends after the listener equal to lastAttempted. A null lastAttempted matches none,
	 * so every listener is stopped. The state is set to STOPPED regardless of failures.
	 */
	private void unconditionalStop(LpsLifecycleListener lastAttempted) {
		for (LpsLifecycleListener listener : lpsLifecycleListeners) {
			try {
				listener.onStop();
			} catch (Exception e) {
				LOG.error("Error in onStop. Listener: " + listener, e);
			}
			if (listener.equals(lastAttempted)) {
				break;
			}
		}
		currentState = LpsStatus.STOPPED;
 	}

	public synchronized void stop() {
		// Stopping twice is a no-op; from STARTED or SUSPENDED every listener gets onStop.
		if (LpsStatus.STOPPED == currentState) {
			return;
		}
		unconditionalStop(null);
	}
	
	public synchronized void suspend() throws LifecycleException, ProviderNotStartedException {
		// Suspending an already suspended provider returns without notifying listeners.
		if (LpsStatus.SUSPENDED == currentState) {
			return;
		}
		if (LpsStatus.STARTED != currentState) {
			throw new ProviderNotStartedException(currentState);
		}
		try {
			for (LpsLifecycleListener listener : lpsLifecycleListeners) {
				listener.onSuspend();
			}
		} catch (LifecycleException e) {
			// stop() re-enters this monitor; because the state is still STARTED it stops every
			// listener, including those already suspended.
			stop();
			throw e;
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
		// Set only after every listener has suspended.
		currentState = LpsStatus.SUSPENDED;
	}
	
	public synchronized void resume() throws LifecycleException, InvalidStatusException {
		if (LpsStatus.SUSPENDED != currentState) {
			throw new InvalidStatusException("Provider is not in SUSPENDED state");
		}
		try {
			for (LpsLifecycleListener listener : lpsLifecycleListeners) {
				listener.onResume();
			}
		} catch (LifecycleException e) {
			stop();
			throw e;
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
		currentState = LpsStatus.STARTED;
	}


	/**
	 * Checks that the provider is started.
	 * @throws InvalidStatusException if the provider is suspended or not started.
	 */
	public final synchronized void checkStarted() throws InvalidStatusException {
		if (LpsStatus.SUSPENDED == currentState) {
			throw new ProviderSuspendedException();
		} else if (LpsStatus.STARTED != currentState) {
			throw new ProviderNotStartedException(null);
		}
	}

	public final synchronized void checkStopped() throws InvalidStatusException {
		if (LpsStatus.STOPPED != currentState) {
			throw new InvalidStatusException("Provider is not in STOPPED state");
		}
	}
}
